<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<%-- Older designer page: the generated site starts at the home navpoint. --%>
<html><head><title>Generated site</title></head>
<body><h3>Generated site</h3><a href="${pageContext.request.contextPath}/n/home">Home page</a></body></html>
