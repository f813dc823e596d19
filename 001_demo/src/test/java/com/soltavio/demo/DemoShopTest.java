/*
 * Runs the web application in 001_demo/src/main/webapp in an embedded Jetty on a free port,
 * against the local gateway server from PaymentGatewayStub on port 8081, and drives it over real
 * HTTP. One test follows an order from the form post through the redirect to the payment page. It
 * then checks that a notice coming from another loopback address is refused, and that the notice
 * the gateway server posts when its payment page is fetched is recorded. The other test posts a
 * notice for an unknown payment. Both servers are started once before the tests and stopped after
 * them.
 */
package com.soltavio.demo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import gateway.PaymentGatewayStub;

/** The web app as web.xml joins it, in Jetty, against the gateway stand-in. */
public class DemoShopTest
{
    private static HttpServer gateway;
    private static Server jetty;
    private static String shop;

    @BeforeClass
    public static void start() throws Exception
    {
        gateway = PaymentGatewayStub.start(8081); // the port of the terminal that merchant.properties names
        // Port 0 lets Jetty pick a free port, which is read back from the first connector once
        // started.
        jetty = new Server(0);
        WebAppContext app = new WebAppContext("001_demo/src/main/webapp", "/");
        // Parent-first class loading makes the web application use the test's class path, so Order
        // and Orders here are the same classes the servlets use.
        app.setParentLoaderPriority(true);
        jetty.setHandler(app);
        jetty.start();
        shop = "http://localhost:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        jetty.stop();
        gateway.stop(0);
    }

    /**
     * Redirects are not followed, so the test sees the 302 and its Location; with a form the
     * connection becomes a POST and the body is sent at once.
     */
    private static HttpURLConnection request(String url, String form) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null)
        {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        return c;
    }

    @Test
    public void orderGoesToThePaymentPageAndTheNoticeIsRecorded() throws Exception
    {
        HttpURLConnection c = request(shop + "/servlet/OrderServlet",
            "name=Ann&city=Springfield&amount=12.50&currency=840&details=2+mugs");
        assertEquals(302, c.getResponseCode());
        String page = c.getHeaderField("Location");
        assertTrue(page, page.startsWith("http://localhost:8081/PaymentPage?PaymentID="));
        // E.g. ...PaymentPage?PaymentID=1234 gives 1234.
        long paymentID = Long.parseLong(page.substring(page.indexOf('=') + 1));
        Order order = new Orders().fetch(paymentID);
        assertEquals("Ann", order.getName());
        assertEquals(12.5, order.getAmount(), 0);
        assertNull(order.getResultCode());

        // A notice from another host than the terminal's gateway (localhost) is refused.
        Socket other = new Socket(InetAddress.getLoopbackAddress(), new URL(shop).getPort(),
            InetAddress.getByName("127.0.0.2"), 0);
        String form = "paymentid=" + paymentID + "&result=CAPTURED";
        other.getOutputStream().write(("POST /servlet/NotifyServlet HTTP/1.0\r\n"
            + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length()
            + "\r\n\r\n" + form).getBytes("UTF-8"));
        String status = new BufferedReader(new InputStreamReader(other.getInputStream())).readLine();
        other.close();
        assertTrue(status, status.contains(" 403 "));
        assertNull(new Orders().fetch(paymentID).getResultCode());

        // The buyer at the payment page: the stand-in posts its notice to NotifyServlet.
        c = request(page, null);
        assertEquals(302, c.getResponseCode());
        assertEquals(shop + "/result.jsp?paymentid=" + paymentID, c.getHeaderField("Location"));
        order = new Orders().fetch(paymentID);
        assertEquals("NOT CAPTURED", order.getResultCode());
        assertEquals("2 mugs", order.getOrderDetails());
        assertTrue(order.getTranID() > 0);
    }

    @Test
    public void noticeOfAnUnknownPaymentAnswersTheErrorPage() throws Exception
    {
        HttpURLConnection c = request(shop + "/servlet/NotifyServlet", "paymentid=999&result=CAPTURED");
        assertEquals("REDIRECT=" + shop + "/error.jsp", new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}
