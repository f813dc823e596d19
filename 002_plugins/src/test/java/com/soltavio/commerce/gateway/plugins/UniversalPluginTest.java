/*
 * Checks UniversalPlugin against the local gateway server from PaymentGatewayStub on port 8081.
 * Terminals come either from the resource folder in the working directory (alias demo) or from
 * temporary folders that resource() writes. The tests expect a transaction to send the map's
 * fields and read the answer back, and the map to parse into its requests and typed responses.
 * They also expect error text naming the cause for an empty alias, an unknown alias, a missing map
 * version, an answer type the map lacks and an unreachable gateway.
 */
package com.soltavio.commerce.gateway.plugins;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import gateway.PaymentGatewayStub;

public class UniversalPluginTest {
    private static HttpServer gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = PaymentGatewayStub.start(8081); // the port that resource/demo.properties names
    }

    @AfterClass
    public static void stopGateway(){
        gateway.stop(0);
    }

    /** A resource folder holding the alias "t" with these settings and, if given, the TranPortal map. */
    static String resource(String settings, String map) throws Exception {
        // Each call gets a fresh temporary folder. The map's name follows the
        // TRAN_<type>VER_<version>.xml pattern that the version 9 case's error text shows, here
        // for type TranPortal and version 1.
        File dir = Files.createTempDirectory("resource").toFile();
        Files.write(new File(dir, "t.properties").toPath(), settings.getBytes("UTF-8"));
        if(map != null) Files.write(new File(dir, "TRAN_TranPortalVER_1.xml").toPath(), map.getBytes("UTF-8"));
        return dir.getPath();
    }

    private static UniversalPlugin plugin(String resourcePath, String alias){
        UniversalPlugin up = new UniversalPlugin();
        up.setResourcePath(resourcePath);
        up.setTerminalAlias(alias);
        up.setTransactionType("TranPortal");
        up.setVersion("1");
        up.set("amt", "10.65");
        up.set("trackid", "42");
        up.set("card", "4444333322221111");
        return up;
    }

    @Test
    public void transactionSendsTheMapsFieldsAndReadsTheAnswer(){
        UniversalPlugin up = plugin("resource", "demo");
        up.setTraceOn();
        up.set("udf1", "Cr\u00e8me br\u00fbl\u00e9e");
        assertTrue(up.getErrorText(), up.performTransaction());
        // The trace must show the sent amount and track id next to each other in the request XML,
        // but, by the next assert, neither the card number nor a password element holding
        // 'password'.
        assertTrue(up.getTraceMessages(), up.getTraceMessages().contains("<amt>10.65</amt><trackid>42</trackid>"));
        assertFalse(up.getTraceMessages(), up.getTraceMessages().matches("(?s).*(4444333322221111|<password>password<).*"));
        assertEquals("Cr\u00e8me br\u00fbl\u00e9e", up.get("udf1"));
        assertEquals("NOT CAPTURED", up.get("result"));
        assertEquals("42", up.get("trackid"));
        // The test expects response field keys in upper case here, while get takes the lower-case
        // name.
        assertEquals("10.65", up.getResponseFields().get("AMT"));
        assertNotNull(up.get("tranid"));
    }

    @Test
    public void loadAndParseXMLFileReadsTheMap(){
        TransactionData map = plugin("resource", "demo").loadAndParseXMLFile();
        TransactionDataRequest request = (TransactionDataRequest)map.getRequests().get(0);
        assertEquals("id", ((TransactionDataField)request.getFields().get(0)).getId());
        TransactionDataResponse valid = (TransactionDataResponse)map.getResponses().get(0);
        assertEquals("valid", valid.getType());
        assertNotNull(valid.getFieldByID("RESULT"));
        assertEquals("error", ((TransactionDataResponse)map.getResponses().get(1)).getType());
    }

    @Test
    public void missingAliasOrResourceIsRefused(){
        UniversalPlugin up = plugin("resource", "");
        assertFalse(up.performTransaction());
        // Exact text: the '!ERROR! ' prefix and the '<br/>' suffix are part of it.
        assertEquals("!ERROR! Terminal Alias is required.<br/>", up.getErrorText());
        assertNull(up.loadAndParseXMLFile());

        up = plugin("resource", "nobody");
        assertFalse(up.performTransaction());
        assertTrue(up.getErrorText(), up.getErrorText().contains("Error getting the secure settings"));

        up = plugin("resource", "demo");
        up.setVersion("9");
        assertNull(up.loadAndParseXMLFile());
        assertTrue(up.getErrorText(), up.getErrorText().contains("TRAN_TranPortalVER_9.xml"));
    }

    @Test
    public void answerOfATypeTheMapLacksIsNotRead() throws Exception {
        String map = "<transaction><request><id/><amt/></request><response type=\"error\"><error_text/></response></transaction>";
        // The map has only an error response, while the gateway server answers a known id with a
        // valid one.
        UniversalPlugin up = plugin(resource("id=1\nwebaddress=localhost\nport=8081\n", map), "t");
        assertFalse(up.performTransaction());
        assertTrue(up.getErrorText(), up.getErrorText().contains("Type 'valid' not found in the XML Maps."));
        assertTrue(up.getResponseFields().isEmpty());
    }

    @Test
    public void gatewayDownFails() throws Exception {
        String map = new String(Files.readAllBytes(new File("resource/TRAN_TranPortalVER_1.xml").toPath()), "UTF-8");
        // Nothing is expected to listen on port 1, and the shipped map keeps everything else as in
        // the demo, so only the connection can fail.
        UniversalPlugin up = plugin(resource("id=1\nwebaddress=localhost\nport=1\n", map), "t");
        assertFalse(up.performTransaction());
        assertTrue(up.getErrorText(), up.getErrorText().contains("Failed to make connection to http://localhost:1/servlet/UniversalXMLServlet"));
    }
}
