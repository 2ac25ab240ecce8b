<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<%-- Older designer page to pick a widget: widgets are now picked in the tree of the designer page. --%>
<html><head><title>Widgets</title></head>
<body><h3>Widgets</h3><a href="${pageContext.request.contextPath}/designer">Pick a widget in the designer</a></body></html>
