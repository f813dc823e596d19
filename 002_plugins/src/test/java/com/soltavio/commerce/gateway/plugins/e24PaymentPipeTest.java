/*
 * Checks e24PaymentPipe against the local gateway server from PaymentGatewayStub on port 8081. It
 * covers a successful initialization for the demo terminal, the exception naming an empty amount,
 * and -1 with getErrorMsg set when the terminal lacks an id or the gateway port does not answer.
 */
package com.soltavio.commerce.gateway.plugins;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import gateway.PaymentGatewayStub;

public class e24PaymentPipeTest {
    private static HttpServer gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = PaymentGatewayStub.start(8081);
    }

    @AfterClass
    public static void stopGateway(){
        gateway.stop(0);
    }

    private static e24PaymentPipe pipe(String resourcePath, String alias){
        e24PaymentPipe pipe = new e24PaymentPipe();
        pipe.setAction("4");
        pipe.setCurrency("840");
        pipe.setAmt("33.33");
        pipe.setAlias(alias);
        pipe.setResourcePath(resourcePath);
        return pipe;
    }

    @Test
    public void paymentInitializationGivesPaymentIdAndPage() throws Exception {
        e24PaymentPipe pipe = pipe("resource", "demo");
        assertEquals(pipe.getDebugMsg(), 0, pipe.performPaymentInitialization());
        // Fails the test with NumberFormatException unless the payment id is a decimal long.
        Long.parseLong(pipe.getPaymentId());
        assertEquals("http://localhost:8081/PaymentPage", pipe.getPaymentPage());
        // The raw answer is exactly the id, a colon and the page.
        assertEquals(pipe.getPaymentId() + ":" + pipe.getPaymentPage(), pipe.getRawResponse());
    }

    @Test
    public void missingDataIsNamed() throws Exception {
        e24PaymentPipe pipe = pipe("resource", "demo");
        pipe.setAmt("");
        try{
            pipe.performPaymentInitialization();
            fail();
        }catch(NotEnoughDataException e){
            assertEquals("Amount is required.", e.getMessage());
        }
    }

    @Test
    public void gatewayErrorOrNoGatewayGivesMinusOne() throws Exception {
        // Without an id the field is not sent, and the gateway server's '!ERROR!' answer becomes
        // the message unchanged.
        e24PaymentPipe pipe = pipe(UniversalPluginTest.resource("webaddress=localhost\nport=8081\n", null), "t");
        assertEquals(-1, pipe.performPaymentInitialization());
        assertEquals("!ERROR! Terminal id is required.", pipe.getErrorMsg());

        // Nothing is expected to listen on port 1; the URL in the message shows that the empty
        // context became '/'.
        pipe = pipe(UniversalPluginTest.resource("id=1\nwebaddress=localhost\nport=1\n", null), "t");
        assertEquals(-1, pipe.performPaymentInitialization());
        assertTrue(pipe.getErrorMsg(), pipe.getErrorMsg().startsWith("Failed to make connection to http://localhost:1/servlet/PaymentInitServlet"));
    }
}
