/*
 * Turns the posted order form into an Order, stamped with a millisecond-clock track id and today's
 * date. It hands the amount, currency, track id and details to an e24PaymentPipe configured with
 * the alias and resource path from Config. Only after the gateway accepts does it store the order
 * through Orders, now with the amount and the gateway's payment id, and redirect the buyer; a
 * refused or incomplete payment goes to error.jsp through showError instead. The response URL
 * given to the gateway is NotifyServlet under this application's own host, port and context.
 */
package com.soltavio.demo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.soltavio.commerce.gateway.plugins.NotEnoughDataException;
import com.soltavio.commerce.gateway.plugins.e24PaymentPipe;

public class OrderServlet extends HttpServlet
{
    /**
     * Takes the order form, starts the payment on the gateway and
     * sends the buyer to the gateway's payment page.
     */
    public void doPost(
        HttpServletRequest request,
        HttpServletResponse resp)
        throws ServletException, IOException
    {
        Order order = new Order();
        order.setName(request.getParameter("name"));
        order.setAddr1(request.getParameter("addr1"));
        order.setAddr2(request.getParameter("addr2"));
        order.setAddr3(request.getParameter("addr3"));
        order.setCity(request.getParameter("city"));
        order.setState(request.getParameter("state"));
        order.setCountry(request.getParameter("country"));
        order.setPostalCode(request.getParameter("postalcode"));
        order.setCurrency(request.getParameter("currency"));
        order.setOrderDetails(request.getParameter("details"));
        order.setTrackID(String.valueOf(System.currentTimeMillis()));
        order.setTranDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String amount = request.getParameter("amount");

        String base =
            "http://"
                + request.getServerName()
                + ":"
                + request.getServerPort()
                + request.getContextPath();
        e24PaymentPipe pipe = new e24PaymentPipe();
        pipe.setAction("1");
        pipe.setAmt(amount);
        pipe.setCurrency(order.getCurrency());
        pipe.setResponseURL(base + "/servlet/NotifyServlet");
        pipe.setErrorURL(base + "/error.jsp");
        // Empty defaults make performPaymentInitialization throw NotEnoughDataException, which the
        // catch below sends to the error page.
        pipe.setAlias(Config.getProperty("merchant.alias", ""));
        pipe.setResourcePath(Config.getProperty("merchant.resourcePath", ""));
        pipe.setTrackId(order.getTrackID());
        pipe.setUdf1(order.getOrderDetails());
        try
        {
            if (pipe.performPaymentInitialization() != 0)
            {
                showError(request, resp, pipe.getErrorMsg());
                return;
            }
        }
        catch (NotEnoughDataException e)
        {
            showError(request, resp, e.getMessage());
            return;
        }

        // A non-numeric amount form value throws NumberFormatException here, after the gateway has
        // already started the payment.
        order.setAmount(Double.parseDouble(amount));
        order.setPaymentID(Long.parseLong(pipe.getPaymentId()));
        new Orders().add(order);
        System.out.println("Order #" + order.getPaymentID() + " sent to the payment page.");
        resp.sendRedirect(
            pipe.getPaymentPage() + "?PaymentID=" + pipe.getPaymentId());
    }

    /**
     * Forwarding keeps the same request, so error.jsp can read the reason attribute.
     */
    private void showError(
        HttpServletRequest request,
        HttpServletResponse resp,
        String reason)
        throws ServletException, IOException
    {
        request.setAttribute("reason", reason);
        request.getRequestDispatcher("/error.jsp").forward(request, resp);
    }
}
