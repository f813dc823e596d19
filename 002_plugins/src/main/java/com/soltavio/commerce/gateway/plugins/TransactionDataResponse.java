package com.soltavio.commerce.gateway.plugins;

import java.util.ArrayList;

/**
 * A response section of a transaction, of one type ("valid", "error", ...).
 */
public class TransactionDataResponse {
    private String type;
    private ArrayList fields;

    public TransactionDataResponse(String type, ArrayList fields){
        this.type = type;
        this.fields = fields;
    }

    public String getType(){
        return type;
    }

    public ArrayList getFields(){
        return fields;
    }

    /**
     * @param id -- the field's id, in any case.
     * @return the first field with that id, or null.
     */
    public TransactionDataField getFieldByID(String id){
        for(int i = 0; i < fields.size(); i++){
            TransactionDataField field = (TransactionDataField)fields.get(i);
            if(field.getId().equalsIgnoreCase(id)){
                return field;
            }
        }
        return null;
    }
}
