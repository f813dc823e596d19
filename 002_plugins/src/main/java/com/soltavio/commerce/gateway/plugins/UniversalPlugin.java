/*
 * Sends one XML transaction to a remote servlet and collects selected fields of the reply. Callers
 * store named values with set(), give the terminal alias, resource path, transaction type, version
 * and temp directory, then call performTransaction(). That call loads terminal settings and an XML
 * field map through SecureResource, keeps the parsed map in xmlData, builds a request holding only
 * mapped fields that have values, and posts it over HTTP or HTTPS. Mapped fields of the reply go
 * into responseMap for get(), and failures are appended to the error buffer that getErrorText()
 * returns. main is a command-line driver that fills all of this from a properties file.
 */
package com.soltavio.commerce.gateway.plugins;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class UniversalPlugin {
    /**
     * Request values keyed by upper-cased name, written only through set(), so lookups must
     * upper-case too.
     */
    private HashMap dataMap     = new HashMap();
    /**
     * Reply values keyed by upper-cased field id, filled by parseResponse() and read through get()
     * and getResponseFields().
     */
    private HashMap responseMap = new HashMap();
    
    private String termAlias;
    private String tempDir = null;
    private String version;
    private String tranType = "";
    
    private boolean traceOn = false; //Controlled by the setTraceOff() and setTraceOn() method calls.
    /**
     * Holds "!ERROR!" messages from logError(); performTransaction() empties it first, but the
     * public loadAndParseXMLFile() does not.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Grows for the object's lifetime and is never cleared, so getTraceMessages() returns every
     * message traced so far.
     */
    private StringBuffer debugMsg = new StringBuffer();
    
    private String webAddress = ""; 
    private String port = "";
    private String context = "";
    private String resourcePath = "";
    
    /**
     * Parsed field map, null until loadAndParseXMLFile(String) runs; buildRequest() and
     * parseResponse() both dereference it, so they must run after it.
     */
    private TransactionData xmlData = null;
    private final String servletName = "servlet/UniversalXMLServlet";
    
    /**
     * Each field falls back to the built-in default when the properties file lacks that key.
     */
    public static void main(String args[]) {
        Properties testProperties = new Properties();
        UniversalPlugin up = new UniversalPlugin();
        
        String propertiesLocation = ".";

        // Without an argument the path is ".", the current directory.
        if(args.length > 0){
        	propertiesLocation = args[0];
        }
        
        try{
	        DataInputStream in = new DataInputStream(
	                new BufferedInputStream(new FileInputStream(propertiesLocation)));
	        testProperties.load(in);
	        in.close();
        }catch(IOException e){
        	System.out.println("Error opening file: " + propertiesLocation);
        	e.printStackTrace();
        	return;
        }
        
        up.setTraceOn();

        up.set("id",			testProperties.getProperty("id", "1000"));
        up.set("password",		testProperties.getProperty("password", "password"));
        up.set("card",			testProperties.getProperty("card", "4444333322221111"));
        up.set("action",		testProperties.getProperty("action", "1"));
        up.set("type",			testProperties.getProperty("type", "CC"));
        up.set("currencycode",	testProperties.getProperty("currencycode", "840"));
        up.set("trackid",		testProperties.getProperty("trackid", "123456789"));
        up.set("amt",			testProperties.getProperty("amt", "10.65"));
        up.set("udf1",			testProperties.getProperty("udf1", "sjfkdhskh"));
        up.set("zip",			testProperties.getProperty("zip", "12345"));
        up.set("cvv2",			testProperties.getProperty("cvv2", "123"));
        up.set("member",		testProperties.getProperty("member", "Joe Universal"));
        up.set("expyear",		testProperties.getProperty("expyear", "2008"));
        up.set("expmonth",		testProperties.getProperty("expmonth", "12"));
        up.set("expday",		testProperties.getProperty("expday", "01"));
        up.set("addr",			testProperties.getProperty("addr", "100 Sample Street"));
        
        up.setResourcePath(	testProperties.getProperty("resource", "C:\\Resource\\"));
        up.setTerminalAlias(testProperties.getProperty("alias", "1000-1000-Alias"));
        up.setTransactionType(testProperties.getProperty("tranType", "TranPortal"));
        up.setVersion(		testProperties.getProperty("version", "1"));
        up.setTempDirectory(testProperties.getProperty("temp", "C:\\Temp\\"));
        
        // The old provider is saved so it can be put back after the transaction.
        String oldSocketFactoryProvider = Security.getProperty("ssl.SocketFactory.provider");
        String newSocketFactoryProvider = testProperties.getProperty("socketFactory","");
        if(newSocketFactoryProvider.length() > 0){
        	Security.setProperty("ssl.SocketFactory.provider", newSocketFactoryProvider);
        }
        up.trace("Old ssl.SocketFactory.provider set to " + oldSocketFactoryProvider);
        up.trace("Setting ssl.SocketFactory.provider set to " + newSocketFactoryProvider);
        Security.setProperty("ssl.SocketFactory.provider", newSocketFactoryProvider);
        // Printed again at the end, so the second print repeats these lines before the newer ones.
        System.out.println(up.getTraceMessages());
        boolean rc = up.performTransaction();
        if(rc){
            System.out.println("Transaction successful!");
        }else{
            System.out.println("Transaction failed with error: " + up.getErrorText());
        }
        up.trace("Restoring ssl.SocketFactory.provider.");
        // Only restored when a new provider was supplied; a null old value is restored as an empty
        // string.
        if(newSocketFactoryProvider.length() > 0){
        	Security.setProperty("ssl.SocketFactory.provider", oldSocketFactoryProvider == null ? "" : oldSocketFactoryProvider);
        }
        System.out.println(up.getTraceMessages());
    }
    
    public void set(String name, String value){
        // Upper-casing makes set("amt", ...) and set("AMT", ...) the same key, and a repeat call
        // overwrites the earlier value.
        name = name.toUpperCase();
        // Keep password values and card data out of the trace output.
        String shownValue = name.indexOf("PASSWORD") >= 0 || name.equals("CARD") || name.equals("CVV2") ? "****" : value;
        trace("set(): " + name + " = " + shownValue);
        dataMap.put(name, value);
    }
    
    public String get(String name){
        // The name is upper-cased to match the keys parseResponse() writes, so get("resultcode")
        // and get("RESULTCODE") give the same value; null when the field was not returned.
        return (String)responseMap.get(name.toUpperCase());
    }
    
    public HashMap getResponseFields(){
        // Returns the live map, not a copy, so changes by the caller affect later get() calls.
        return responseMap;
    }

    public String getTraceMessages(){
        return debugMsg.toString();
    }
    
    public String getErrorText(){
        return error.toString();
    }
    
    public void setTraceOn(){
        traceOn = true;
    }
    
    public void setTraceOff(){
        traceOn = false;
    }

    public void setTempDirectory(String dir){
        tempDir = dir;
    }
    
    public void setVersion(String v){
        version = v;
    }
    
    public void setTransactionType(String type){
        tranType = type;
    }

    public void setTerminalAlias(String alias){
        termAlias = alias;
    }
    
    public void setResourcePath(String path){
        resourcePath = path;
    }
    
    public boolean performTransaction(){
        // Clearing first means getErrorText() after this call shows only this attempt's errors.
        error.delete(0, error.length());
        trace("Entered performTransaction()");
        if(!checkRequired()) return false;
        
        // For tranType "TranPortal" and version "1" this gives "TRAN_TranPortalVER_1.xml".
        String xmlFile = "TRAN_" + tranType + "VER_" + version + ".xml";
        
        // All right, we have all the required values, lets get going.
        trace("Opening the SecureResource for: " + termAlias);
        SecureResource sr = new SecureResource(termAlias, resourcePath, xmlFile, tempDir);
        if(!sr.getSecureSettings()){
            logError("Error getting the secure settings: " + sr.getError());
            return false;
        }
        
        String xmlMapStr = sr.getXMLMap();
        
        // Put some general stuff into our Maps.
        set("id", sr.getTermID());
        set("password", sr.getPassword());
        set("passwordhash", sr.getPasswordHash());
        
        // These three settings decide the URL that sendTransaction() builds.
        webAddress = sr.getWebAddress();
        port = sr.getPort();
        context = sr.getContext();
        
        // Now that we've set some values, lets get back into our specific transaction
        // type maps and figure out what fields we need to send and which pieces of
        // the response we want to get back from the server.
        loadAndParseXMLFile(xmlMapStr);

        // Lets build the request and FINALLY send it to the server.
        String requestStr = buildRequest();     
        String responseStr = sendTransaction(requestStr);
        
        // Both null, which sendTransaction() returns on any failure, and an empty body count as
        // failure here.
        if(responseStr == null || responseStr.length() == 0){
            logError("null response received when sending transaction when attempting to connect to " + webAddress);
            return false;
        }
        
        return parseResponse(responseStr);
    }
    
    /**
     * Kinda tricky, but we're gonna loop through the fields in the request section
     * of our transaction and poll the HashMap to see if it contains certain values
     * that we need to send along. We're only gonna send those fields that exist in
     * our HashMap when we have a value (id).
     */
    private String buildRequest(){
        trace("Entered buildRequestXML()");
        Element root = new Element("transaction");        
        root.setAttribute("name",tranType);
        root.setAttribute("version",version);       
        
        Document doc = new Document(root);

        Element rqstElem = new Element("request");
        root.addContent(rqstElem);
        
        // Only the first request section of the map is used.
        TransactionDataRequest xmlRqsts = (TransactionDataRequest)xmlData.getRequests().get(0);
        Iterator iter = xmlRqsts.getFields().iterator();
        while(iter.hasNext()){
            TransactionDataField currField = (TransactionDataField)iter.next();
            String id = currField.getId();
            // Map ids are upper-cased for the lookup, but the element keeps the id's own case.
            String content = (String)dataMap.get(id.toUpperCase()); 
            // Fields with a null or empty value are left out of the request, not sent empty.
            if(content!=null && !content.equals("")){
                Element tmpElem = new Element(id);
                tmpElem.addContent(content);
                rqstElem.addContent(tmpElem);
            }
        }
        XMLOutputter serializer = new XMLOutputter();
        String rqstStr =  serializer.outputString(doc);
        // Masked so password and card values do not reach the trace text.
        trace("Request: <textarea cols=80 rows=30>" + masked(rqstStr) + "</textarea>");
        return rqstStr;
    }
    
    /**
     * @param request -- The request XML to post to the HTTP server.
     * @return the response string from the server, or null on failure.
     */
    private String sendTransaction(String request){
        String srvltName = "";
        String location = null;
        try{
            if(webAddress.length() <= 0){
                logError("No webAddres specified.");
                return null;
            }
                
            String protocol;
            // Only port "443" selects HTTPS; every other port, including none, uses HTTP.
            if(port.equals("443")){
                protocol = "https://";
            }else{
                protocol = "http://";
            }
            
            // The context is wrapped in slashes when needed, so "app" and "/app/" both give
            // "/app/"; an empty context gives just "/".
            if(context.length() > 0){
                if(!context.startsWith("/")) srvltName += "/";
                srvltName += context;
                if(!context.endsWith("/")) srvltName += "/";
            }else{
                srvltName += "/";
            }
            
            srvltName += servletName;
            
            if(port.length() > 0){
                location = protocol + webAddress + ":" + port + srvltName;        
            }else{
                location = protocol + webAddress + srvltName;
            }
            URL u = new URL(location);
            URLConnection connection = u.openConnection();
            trace("Created connection");
            
            connection.setDoInput(true);  
            connection.setDoOutput(true);  
            connection.setUseCaches(false); 
            connection.setRequestProperty("Content-Type","text/xml");
            trace("REQUEST: " + masked(request));
            
            // An empty request skips the post entirely and returns null, which
            // performTransaction() treats as failure.
            if(request.length() > 0){
                trace("About to write DataOutputSteam");
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream ());
                dos.write(request.getBytes("UTF-8"));
                dos.flush();
                // The body is fully written and closed before the reply stream is opened.
                dos.close();               
                trace("After DataOutputStream");
                
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuffer respBuf = new StringBuffer(); 
                // Reads one character at a time until end of stream, so the whole body is kept,
                // line breaks included.
                while(true){
                    int ch = in.read();
                    if(ch == -1){
                        break;
                    }
                    respBuf.append((char)ch);
                }
                in.close();
                return respBuf.toString();
            }else{
                trace("Request length is < 0: No data to post.");
                return null;
            }
        }catch(Exception e){
            logError("Failed to make connection to " + location + " - Error: " + e);
            e.printStackTrace();
            return null;
        }
    }
    
    private boolean parseResponse(String response){
        trace("Entered parseResponse()");
        trace("Response: " + response);
        
        // Skip anything before the XML declaration, if there is one.
        int xmlStart = response.indexOf("<?");
        // Only text in front of "<?" is dropped: for "\r\n<?xml ..." indexOf gives 2 and the reply
        // starts at the declaration; 0 or -1 leave it unchanged.
        if(xmlStart > 0){
            response = response.substring(xmlStart);
        }
        
        UniversalPluginXMLParser parser = new UniversalPluginXMLParser();
        parser.parse(response);
        TransactionData td = parser.renderDocumentAsTransaction();  
        // Only the first response section of the reply is read.
        TransactionDataResponse tdResp = (TransactionDataResponse)td.getResponses().get(0);
        
        TransactionDataResponse currXMLResp = null;
        String respType = tdResp.getType();
        ArrayList xmlResps = xmlData.getResponses();
        // Each non-matching entry is reset to null, so after the loop currXMLResp is non-null only
        // when some map type equals the reply's type.
        for(int i = 0; i < xmlResps.size(); i++){
            currXMLResp = (TransactionDataResponse)xmlResps.get(i);
            String xmlType = currXMLResp.getType();
            if(xmlType.equals(respType)){
                break;
            }
            currXMLResp = null;
        }
        if(currXMLResp == null){
            logError("Type '" + respType + "' not found in the XML Maps.");
            return false;
        }
        
        ArrayList xmlRespFields = currXMLResp.getFields();
        // Only fields named in the matched map are copied; fields missing from the reply or
        // without content are skipped, and the method still returns true.
        for(int i = 0; i < xmlRespFields.size(); i++){
            String content = null;
            TransactionDataField xmlField = (TransactionDataField)xmlRespFields.get(i);
            String id = xmlField.getId().toUpperCase();
            TransactionDataField tdField = tdResp.getFieldByID(id);
            if(tdField != null){
                content = tdField.getContent();
            }
            if(content != null){
                responseMap.put(id, content);
            }
        }
        return true;
    }
    
    /**
     * Runs the same setup as performTransaction() without sending, returning the parsed map, or
     * null when required values or secure settings are missing.
     */
    public TransactionData loadAndParseXMLFile(){
        if(!checkRequired()) return null;
        String xmlFile = "TRAN_" + tranType + "VER_" + version + ".xml";
        
        SecureResource sr = new SecureResource(termAlias, resourcePath, xmlFile, tempDir);
        if(!sr.getSecureSettings()){
            logError("Error getting the secure settings: " + sr.getError());
            return null;
        }
        
        String xmlMapStr = sr.getXMLMap();
        
        // Put some general stuff into our Maps.
        set("id", sr.getTermID());
        set("password", sr.getPassword());
        set("passwordhash", sr.getPasswordHash());
        
        webAddress = sr.getWebAddress();
        port = sr.getPort();
        context = sr.getContext();
        
        loadAndParseXMLFile(xmlMapStr);
        return xmlData;
    }
    
    /**
     * Replaces xmlData on every call, so the last map loaded is the one request building and reply
     * parsing use.
     */
    private void loadAndParseXMLFile(String xmlMapStr){
        trace("Entered loadAndParseXMLFile()");
        UniversalPluginXMLParser parser = new UniversalPluginXMLParser();
        parser.parse(xmlMapStr);
        xmlData = parser.renderDocumentAsTransaction(); 
    }
    
    /** The request XML with the password and card data masked, as set() masks them. */
    private String masked(String xml){
        // Case-insensitive, keeping the tag's own case: "<Card>123</Card>" becomes
        // "<Card>****</Card>". Only element text up to the next "<" is replaced, so it works only
        // when the map's field ids use these names.
        return xml.replaceAll("(?i)<(password|passwordhash|card|cvv2)>[^<]*<", "<$1>****<");
    }
    
    private void trace(String msg){
        // Messages are dropped, not buffered, while tracing is off.
        if(traceOn) {
            debugMsg.append(msg);
            debugMsg.append("\r\n");
        }
    }

    /**
     * Only the alias and resource path are checked; type, version and temp directory are passed on
     * as they are.
     */
    private boolean checkRequired(){
        if(termAlias == null || termAlias.length() == 0){
            logError("Terminal Alias is required.");
            return false;
        }
        if(resourcePath == null || resourcePath.length() == 0){
            logError("Resource Path is required.");
            return false;
        }       
        return true;        
    }
    
    private void logError(String errMsg){
        // Each message ends with "<br/>", so several errors run together on one line of plain
        // text.
        errMsg = "!ERROR! " + errMsg + "<br/>";
        error.append(errMsg);
    }
}
