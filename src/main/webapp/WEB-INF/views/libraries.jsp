<%@ page contentType="text/html; charset=UTF-8" import="com.dinaa.data.XData, norbelio.wbd.*" %><!DOCTYPE html>
<%-- Older designer page: the projects on the controller and on this designer ("projectList"). --%>
<% WbdProjectList projectList = (WbdProjectList) session.getAttribute("projectList"); %>
<html><head><title>Projects</title></head>
<body><h3>Projects</h3>
<% if (projectList.getOfflineReason() != null) { %><p>Controller offline: <%= XData.htmlString(projectList.getOfflineReason()) %></p><% } %>
<table><tr><th>Project</th><th>Controller</th><th>Designer</th></tr>
<% for (WbdProject project : projectList) { %>
 <tr><td><%= XData.htmlString(project.getName()) %></td><td><%= project.isOnController() ? "yes" : "" %></td><td><%= project.isOnDesigner() ? "yes" : "" %></td></tr>
<% } %>
</table></body></html>
