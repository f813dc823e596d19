<%@ page contentType="text/html; charset=UTF-8" import="com.soltavio.demo.*" %>
<%!
    static String h(Object s)
    {
        return s == null ? "" : s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
%>
<%
    Order order = null;
    try
    {
        order = new Orders().fetch(Long.parseLong(request.getParameter("paymentid")));
    }
    catch (NumberFormatException e)
    {
    }
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Demo shop: receipt</title></head>
<body>
<h1>Receipt</h1>
<% if (order == null) { %>
<p>No order with payment id <%= h(request.getParameter("paymentid")) %>.</p>
<% } else { %>
<table>
<tr><td>Payment id</td><td><%= order.getPaymentID() %></td></tr>
<tr><td>Track id</td><td><%= h(order.getTrackID()) %></td></tr>
<tr><td>Date</td><td><%= h(order.getTranDate()) %></td></tr>
<tr><td>Name</td><td><%= h(order.getName()) %></td></tr>
<tr><td>Address</td><td><%= h(order.getAddr1()) %> <%= h(order.getAddr2()) %> <%= h(order.getAddr3()) %>,
  <%= h(order.getCity()) %> <%= h(order.getState()) %> <%= h(order.getPostalCode()) %> <%= h(order.getCountry()) %></td></tr>
<tr><td>Amount</td><td><%= order.getAmount() %> (currency <%= h(order.getCurrency()) %>)</td></tr>
<tr><td>Details</td><td><%= h(order.getOrderDetails()) %></td></tr>
<tr><td>Result</td><td><%= h(order.getResultCode()) %></td></tr>
<tr><td>Auth code</td><td><%= h(order.getAuthCode()) %></td></tr>
<tr><td>Tran id</td><td><%= order.getTranID() %></td></tr>
<tr><td>Post date</td><td><%= h(order.getPostDate()) %></td></tr>
<tr><td>Error</td><td><%= h(order.getErrMsg()) %> <%= h(order.getErrText()) %></td></tr>
</table>
<% } %>
<p><a href="index.html">New order</a></p>
</body>
</html>
