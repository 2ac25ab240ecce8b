<%@ page contentType="text/html; charset=UTF-8" import="com.dinaa.data.XData, com.dinaa.xpc.XpcSecurity" %><!DOCTYPE html>
<%-- The main menu (norbelio.basic.MenuModule) of the signed-in user. --%>
<html><head><title>Menu</title></head>
<body>
<h1>Menu of <%= XData.htmlString(XpcSecurity.forSession(session).getUserName()) %></h1>
<ul>
	<li><a href="<%= request.getContextPath() %>/servlet/norbelio.wbd.DesignerUIM">Designer</a></li>
	<li><a href="<%= request.getContextPath() %>/servlet/norbelio.wbd.HomePageUIM">Home page</a></li>
	<li><a href="<%= request.getContextPath() %>/servlet/norbelio.wbd.TestPageUIM">Test page</a></li>
	<li><a href="<%= request.getContextPath() %>/login">Sign in as another user</a></li>
</ul>
</body></html>
