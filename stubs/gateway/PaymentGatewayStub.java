/*
 * STAND-IN for the payment gateway, which cannot be had here. It is not the
 * gateway: it answers as one on this machine so that the plug-in and the demo
 * shop can run, and it never reports a payment as made ("NOT CAPTURED").
 *
 * Start: java stubs/gateway/PaymentGatewayStub.java <port>
 *
 *   POST .../servlet/UniversalXMLServlet  a transaction XML in, a <response> out
 *   POST .../servlet/PaymentInitServlet   form fields in, "<paymentid>:<payment page URL>" out
 *   GET  /PaymentPage?PaymentID=N         posts the notice to the payment's response URL
 *                                         and sends the browser where the merchant answers
 */
package gateway;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PaymentGatewayStub {
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 1000000);
    private static final Map payments = new HashMap(); // payment id -> its init form fields

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Gateway stand-in listening on port " + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", PaymentGatewayStub::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try{
            if(path.endsWith("/servlet/UniversalXMLServlet")){
                answer(ex, 200, "text/xml", transaction(ex.getRequestBody().readAllBytes()));
            }else if(path.endsWith("/servlet/PaymentInitServlet")){
                answer(ex, 200, "text/plain", paymentInit(form(new String(ex.getRequestBody().readAllBytes(), "UTF-8")),
                        ex.getRequestHeaders().getFirst("Host")));
            }else if(path.equals("/PaymentPage")){
                paymentPage(ex, (String)form(ex.getRequestURI().getRawQuery()).get("PaymentID"));
            }else{
                answer(ex, 404, "text/plain", "Not found: " + path);
            }
        }catch(Exception e){
            answer(ex, 500, "text/plain", "!ERROR! " + e);
        }
    }

    private static String transaction(byte[] body) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        Map fields = new HashMap();
        NodeList nodes = ((Element)root.getElementsByTagName("request").item(0)).getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++){
            Node n = nodes.item(i);
            if(n.getNodeType() == Node.ELEMENT_NODE) fields.put(n.getNodeName(), n.getTextContent());
        }
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction name=\"")
                .append(esc(root.getAttribute("name"))).append("\" version=\"").append(esc(root.getAttribute("version"))).append("\">");
        if(fields.get("id") == null){
            xml.append("<response type=\"error\">").append(field("trackid", fields.get("trackid")))
               .append(field("error_text", "Terminal id is required.")).append("</response>");
        }else{
            xml.append("<response type=\"valid\">").append(field("result", "NOT CAPTURED"))
               .append(field("trackid", fields.get("trackid"))).append(field("amt", fields.get("amt")))
               .append(field("udf1", fields.get("udf1"))).append(field("tranid", "" + ids.incrementAndGet()))
               .append(field("postdate", today())).append("</response>");
        }
        return xml.append("</transaction>").toString();
    }

    private static String paymentInit(Map fields, String host){
        if(fields.get("id") == null) return "!ERROR! Terminal id is required.";
        if(fields.get("amt") == null) return "!ERROR! Amount is required.";
        long id = ids.incrementAndGet();
        synchronized(payments){
            payments.put("" + id, fields);
        }
        return id + ":http://" + host + "/PaymentPage";
    }

    private static void paymentPage(HttpExchange ex, String paymentId) throws IOException {
        Map payment;
        synchronized(payments){
            payment = (Map)payments.get(paymentId);
        }
        if(payment == null){
            answer(ex, 404, "text/plain", "Unknown payment id: " + paymentId);
            return;
        }
        String notice = "paymentid=" + paymentId + "&result=" + enc("NOT CAPTURED") + "&postdate=" + today()
                + "&tranid=" + ids.incrementAndGet() + "&auth=&trackid=" + enc(payment.get("trackId"))
                + "&udf1=" + enc(payment.get("udf1"));
        String target = (String)payment.get("errorURL");
        HttpURLConnection c = (HttpURLConnection)new URL((String)payment.get("responseURL")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(notice.getBytes("UTF-8"));
        try(InputStream in = c.getInputStream()){
            String[] lines = new String(in.readAllBytes(), "UTF-8").split("\r?\n");
            for(int i = 0; i < lines.length; i++){
                if(lines[i].startsWith("REDIRECT=")) target = lines[i].substring("REDIRECT=".length()).trim();
            }
        }catch(IOException e){
            System.out.println("Notice to " + payment.get("responseURL") + " failed: " + e);
        }
        ex.getResponseHeaders().set("Location", target);
        answer(ex, 302, "text/plain", "Redirect to " + target);
    }

    private static Map form(String body) throws IOException {
        Map fields = new HashMap();
        if(body == null) return fields;
        String[] pairs = body.split("&");
        for(int i = 0; i < pairs.length; i++){
            int eq = pairs[i].indexOf('=');
            if(eq > 0 && eq < pairs[i].length() - 1){
                fields.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String field(String name, Object value){
        return value == null ? "" : "<" + name + ">" + esc((String)value) + "</" + name + ">";
    }

    private static String esc(String s){
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(Object s) throws IOException {
        return s == null ? "" : URLEncoder.encode((String)s, "UTF-8");
    }

    private static String today(){
        return new SimpleDateFormat("MMdd").format(new Date());
    }
}
