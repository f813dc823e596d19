/*
 * Receives the payment gateway's POST notice of a finished transaction and records its outcome on
 * the matching Order. The caller's address is checked against the addresses of the terminal's web
 * address, read through SecureResource using the merchant alias and resource path from Config. The
 * request parameters are then copied into the Order held in the shared static map behind Orders.
 * The reply body is a single "REDIRECT=<url>" line: the receipt page with the payment ID appended,
 * or the error page when no order matches. Any exception answers 400.
 */
package com.soltavio.demo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.soltavio.commerce.gateway.plugins.SecureResource;

public class NotifyServlet extends HttpServlet
{
    /**
     * This method allows Payment Gateway to notify
     * <code>NotifyServlet</code> of a transaction ID
     */
    public void doPost(
        HttpServletRequest request,
        HttpServletResponse resp)
        throws ServletException, IOException
    {
        ServletOutputStream out = resp.getOutputStream();
        try
        {
            // Only the gateway host that the merchant's terminal names may notify
            SecureResource terminal = new SecureResource(
                Config.getProperty("merchant.alias", ""),
                Config.getProperty("merchant.resourcePath", ""),
                null,
                null);
            // The caller passes if its address equals any of the addresses the terminal host
            // resolves to. A false getSecureSettings result also refuses the request, and a host
            // that cannot be resolved throws and ends in the 400 branch.
            if (!terminal.getSecureSettings()
                || !Arrays.asList(InetAddress.getAllByName(terminal.getWebAddress()))
                    .contains(InetAddress.getByName(request.getRemoteAddr())))
            {
                System.out.println("Refused a notice from " + request.getRemoteAddr());
                resp.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            // Get identifier of the transaction
            long paymentID = Long.parseLong(request.getParameter("paymentid"));

            // Get result and post date
            String result = request.getParameter("result");
            String postdate = request.getParameter("postdate");
            // The gateway's udf1 field is stored as the order details.
            String details = request.getParameter("udf1");

            // Get other optional variables
            String tranIdStr = request.getParameter("tranid");
            // A missing tranid leaves 0. A non-numeric tranid, or a missing or non-numeric
            // paymentid, makes Long.parseLong throw NumberFormatException, which the catch below
            // turns into 400.
            long tranid = 0;
            if (tranIdStr != null)
                tranid = Long.parseLong(tranIdStr);
            String auth = request.getParameter("auth");
            String errMsg = request.getParameter("Error");
            String errTxt = request.getParameter("ErrorText");
            Orders orders = new Orders();

            // Get order from orders
            Order order = orders.fetch(paymentID);
            if (order == null)
            {
                System.out.println("Could not find Order #" + paymentID);

                // REDIRECT to intended url, or generic error url
                String tempStr =
                    "http://"
                        + request.getServerName()
                        + ":"
                        + request.getServerPort()
                        + request.getContextPath()
                        + "/error.jsp";
                String urlStr =
                    "REDIRECT="
                        + Config.getProperty("merchant.errorURL", tempStr);
                 out.print(urlStr);
                return;
            }

            // Populate order object with response parameters returned from 
            // MPGI
            if (result == null)
                result = "";
            // A null result was replaced with "" just above, so the stored result code is never
            // null after a notice.
            order.setResultCode(result);
            order.setPostDate(postdate);
            order.setOrderDetails(details);
            order.setTranID(tranid);
            order.setAuthCode(auth);
            order.setErrMsg(errMsg);
            order.setErrText(errTxt);
            // update only replaces entries already in the map, and this order was just fetched
            // from it.
            orders.update(order);

            System.out.println(
                "Notified of Order #" + paymentID + " completion.");
            
            // Respond with REDIRECT= URL

            String tempURL =
                "http://"
                    + request.getServerName()
                    + ":"
                    + request.getServerPort()
                    + request.getContextPath()
                    + "/result.jsp";
            String url =
                "REDIRECT="
                    + Config.getProperty("merchant.receiptURL", tempURL)
                    + "?paymentid="
                    + paymentID;
            System.out.println("Response: " + url);
            out.print(url);
            out.flush();
            out.close();
       }
        catch (Exception e)
        {
            System.out.println(
                "Received exception in NotifyServlet.class" + e.toString());
            // The output stream was taken before the try, so this branch can still flush and close
            // it after setting the status.
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            out.flush();
            out.close();
        }
    }
}
