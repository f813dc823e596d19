/*
 * Setters collect the payment values. performPaymentInitialization checks the required ones and
 * reads the terminal's <alias>.properties through SecureResource. It builds the gateway URL from
 * that file's webaddress, port and context, and posts the values plus the terminal id and password
 * as a form. It then splits the plain-text answer '<paymentId>:<paymentPage>' into the two
 * getters. Missing input throws NotEnoughDataException; every later failure goes through fail,
 * which stores errorMsg and returns -1. Each step is also appended to debugMsg for getDebugMsg.
 */
package com.soltavio.commerce.gateway.plugins;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Starts a payment on the gateway's payment page: posts the values set on it,
 * with the terminal's id and password, to the gateway's PaymentInitServlet.
 */
public class e24PaymentPipe {
    private String action = "";
    private String currency = "";
    private String amt = "";
    private String language = "";
    private String responseURL = "";
    private String errorURL = "";
    private String alias = "";
    private String transId = "";
    private String resourcePath = "";
    private String trackId = "";
    private String udf1 = "";
    private String udf2 = "";
    private String udf3 = "";
    private String udf4 = "";
    private String udf5 = "";

    private String rawResponse = "";
    private String errorMsg = "";
    private String paymentPage = "";
    private String paymentId = "";
    private String result = "";
    private String auth = "";
    private String avr = "";
    private String ref = "";
    private String date = "";
    private StringBuffer debugMsg = new StringBuffer();

    /**
     * Appended after the context, which is normalized to start and end with '/'.
     */
    private final String servletName = "servlet/PaymentInitServlet";

    public void setAction(String s){ action = s; }
    public void setCurrency(String s){ currency = s; }
    public void setAmt(String s){ amt = s; }
    public void setLanguage(String s){ language = s; }
    public void setResponseURL(String s){ responseURL = s; }
    public void setErrorURL(String s){ errorURL = s; }
    public void setAlias(String s){ alias = s; }
    public void setTransId(String s){ transId = s; }
    public void setResourcePath(String s){ resourcePath = s; }
    public void setTrackId(String s){ trackId = s; }
    public void setUdf1(String s){ udf1 = s; }
    public void setUdf2(String s){ udf2 = s; }
    public void setUdf3(String s){ udf3 = s; }
    public void setUdf4(String s){ udf4 = s; }
    public void setUdf5(String s){ udf5 = s; }

    public String getRawResponse(){ return rawResponse; }
    public String getErrorMsg(){ return errorMsg; }
    public String getAction(){ return action; }
    public String getPaymentPage(){ return paymentPage; }
    public String getPaymentId(){ return paymentId; }
    public String getResult(){ return result; }
    public String getAuth(){ return auth; }
    public String getAvr(){ return avr; }
    public String getRef(){ return ref; }
    public String getDate(){ return date; }
    public String getDebugMsg(){ return debugMsg.toString(); }

    /**
     * @return 0 when the gateway gave a payment id and page, -1 on an error (see getErrorMsg()).
     */
    public int performPaymentInitialization() throws NotEnoughDataException {
        trace("Entered performPaymentInitialization()");
        // Checked in this order, so only the first empty value is named: an empty amount with
        // everything else set gives 'Amount is required.'
        require(alias, "Terminal Alias");
        require(resourcePath, "Resource Path");
        require(action, "Action");
        require(amt, "Amount");
        require(currency, "Currency");

        trace("Opening the SecureResource for: " + alias);
        // A null map file name means only the properties file is read.
        SecureResource sr = new SecureResource(alias, resourcePath, null, null);
        if(!sr.getSecureSettings()){
            return fail("Error getting the secure settings: " + sr.getError());
        }
        String context = sr.getContext();
        // E.g. an empty context becomes '/', 'gw' becomes '/gw/', and '/gw/' stays as it is.
        if(!context.startsWith("/")) context = "/" + context;
        if(!context.endsWith("/")) context += "/";
        String port = sr.getPort();
        String location = (port.equals("443") ? "https://" : "http://") + sr.getWebAddress()
                + (port.length() > 0 ? ":" + port : "") + context + servletName;

        String[][] fields = {{"id", sr.getTermID()}, {"password", sr.getPassword()}, {"action", action},
                {"currency", currency}, {"amt", amt}, {"language", language}, {"responseURL", responseURL},
                {"errorURL", errorURL}, {"transId", transId}, {"trackId", trackId}, {"udf1", udf1},
                {"udf2", udf2}, {"udf3", udf3}, {"udf4", udf4}, {"udf5", udf5}};
        StringBuffer data = new StringBuffer();
        try{
            for(int i = 0; i < fields.length; i++){
                // Null values, such as an id or password the terminal file lacks, are left out
                // entirely, while empty strings are still sent as 'name='. Values are UTF-8
                // URL-encoded, so '2 mugs' goes as '2+mugs'.
                if(fields[i][1] == null) continue;
                if(data.length() > 0) data.append('&');
                data.append(fields[i][0]).append('=').append(URLEncoder.encode(fields[i][1], "UTF-8"));
            }
            trace("Posting to " + location);
            URLConnection c = new URL(location).openConnection();
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream dos = new DataOutputStream(c.getOutputStream());
            // writeBytes keeps only the low byte of each char, which loses nothing here because
            // URL encoding left only ASCII.
            dos.writeBytes(data.toString());
            dos.close();
            InputStream in = c.getInputStream();
            rawResponse = new String(in.readAllBytes(), "UTF-8").trim();
            in.close();
        }catch(Exception e){
            // Reached on a bad URL, a refused connection or an HTTP error status from the gateway,
            // which makes getInputStream throw.
            return fail("Failed to make connection to " + location + " - Error: " + e);
        }
        trace("Response: " + rawResponse);

        int colon = rawResponse.indexOf(':');
        // The colon must be past the first character. Otherwise, or on an '!ERROR!' prefix, the
        // whole trimmed answer becomes the message, e.g. '!ERROR! Terminal id is required.'
        if(rawResponse.startsWith("!ERROR!") || colon <= 0){
            return fail(rawResponse);
        }
        paymentId = rawResponse.substring(0, colon);
        paymentPage = rawResponse.substring(colon + 1);
        trace("Payment ID: " + paymentId + ", Payment Page: " + paymentPage);
        return 0;
    }

    private void require(String value, String name) throws NotEnoughDataException {
        // Null and empty both count as missing.
        if(value == null || value.length() == 0){
            trace(name + " is required.");
            throw new NotEnoughDataException(name + " is required.");
        }
    }

    private int fail(String msg){
        errorMsg = msg;
        trace("Error: " + msg);
        return -1;
    }

    private void trace(String msg){
        debugMsg.append(msg);
        debugMsg.append("\r\n");
    }
}
