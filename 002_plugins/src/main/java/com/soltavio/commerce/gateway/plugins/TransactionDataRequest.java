package com.soltavio.commerce.gateway.plugins;

import java.util.ArrayList;

/**
 * The request section of a transaction: the fields to send, in order.
 */
public class TransactionDataRequest {
    private ArrayList fields;

    public TransactionDataRequest(ArrayList fields){
        this.fields = fields;
    }

    public ArrayList getFields(){
        return fields;
    }
}
