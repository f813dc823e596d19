/*
 * Builds a JDOM document from an XML string in parse and keeps it. renderDocumentAsTransaction
 * then maps each request child of the root to a TransactionDataRequest, and each response child to
 * a TransactionDataResponse carrying its type attribute, with their child elements as name/text
 * fields in document order. Other root children are ignored, and without a parsed document the
 * result is empty, so parse must be called first.
 */
package com.soltavio.commerce.gateway.plugins;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a transaction map, or a gateway answer, of the form
 * &lt;transaction&gt;&lt;request&gt;&lt;id/&gt;...&lt;/request&gt;&lt;response type=".."&gt;...&lt;/response&gt;&lt;/transaction&gt;.
 */
public class UniversalPluginXMLParser {
    private Document doc = null;

    public void parse(String xml){
        try{
            doc = new SAXBuilder().build(new StringReader(xml));
        }catch(Exception e){
            // Also drops a document from an earlier parse, so a failed parse never renders stale
            // data.
            doc = null;
            e.printStackTrace();
        }
    }

    /**
     * @return the parsed transaction; empty when nothing could be parsed.
     */
    public TransactionData renderDocumentAsTransaction(){
        TransactionData td = new TransactionData();
        if(doc == null) return td;
        Iterator iter = doc.getRootElement().getChildren().iterator();
        while(iter.hasNext()){
            Element section = (Element)iter.next();
            if(section.getName().equals("request")){
                td.getRequests().add(new TransactionDataRequest(renderFields(section)));
            }else if(section.getName().equals("response")){
                td.getResponses().add(new TransactionDataResponse(section.getAttributeValue("type"), renderFields(section)));
            }
        }
        return td;
    }

    private ArrayList renderFields(Element section){
        ArrayList fields = new ArrayList();
        Iterator iter = section.getChildren().iterator();
        while(iter.hasNext()){
            Element field = (Element)iter.next();
            fields.add(new TransactionDataField(field.getName(), field.getText()));
        }
        return fields;
    }
}
