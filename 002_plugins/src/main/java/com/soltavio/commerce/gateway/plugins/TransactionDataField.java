package com.soltavio.commerce.gateway.plugins;

/**
 * One field of a transaction request or response: its id is the element name,
 * its content the element's text.
 */
public class TransactionDataField {
    private String id;
    private String content;

    public TransactionDataField(String id, String content){
        this.id = id;
        this.content = content;
    }

    public String getId(){
        return id;
    }

    public String getContent(){
        return content;
    }
}
