package com.soltavio.commerce.gateway.plugins;

import java.util.ArrayList;

/**
 * A transaction as a map file or a gateway answer describes it: its requests
 * (TransactionDataRequest) and its responses (TransactionDataResponse).
 */
public class TransactionData {
    private ArrayList requests = new ArrayList();
    private ArrayList responses = new ArrayList();

    public ArrayList getRequests(){
        return requests;
    }

    public ArrayList getResponses(){
        return responses;
    }
}
