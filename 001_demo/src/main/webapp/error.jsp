<%@ page contentType="text/html; charset=UTF-8" %>
<%
    Object reason = request.getAttribute("reason");
    if (reason == null)
        reason = "The payment could not be completed.";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Demo shop: error</title></head>
<body>
<h1>Payment error</h1>
<p><%= reason.toString().replace("&", "&amp;").replace("<", "&lt;") %></p>
<p><a href="index.html">Back to the order form</a></p>
</body>
</html>
