<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<%-- Older designer page for the navpoints: they are now edited in the tree of the designer page. --%>
<html><head><title>Navpoints</title></head>
<body><h3>Navpoints</h3><a href="${pageContext.request.contextPath}/designer">Edit the navpoints in the designer</a></body></html>
