<%@ page contentType="text/html; charset=UTF-8" import="com.dinaa.data.XData, norbelio.wbd.*" %><!DOCTYPE html>
<%-- Older designer page: the changes between this designer and the controller ("syncList"). --%>
<% WbdSyncList syncList = (WbdSyncList) session.getAttribute("syncList"); %>
<html><head><title>Controller</title></head>
<body><h3>Changes to synchronise with the controller</h3>
<% if (syncList.isOffline()) { %><p>Controller offline: <%= XData.htmlString(syncList.getOfflineReason()) %></p><% } %>
<% for (WbdSyncProject project : syncList.projects()) { %>
 <h4><%= XData.htmlString(project.getName()) %></h4>
 <% for (WbdSyncWidget widget : project.getWidgets()) { %><%= widget.getDirection() %> <%= XData.htmlString(widget.getWidgetPath()) %> <%= XData.htmlString(widget.getVersion()) %><br/><% } %>
 <% for (WbdSyncNavpoint navpoint : project.getNavpoints()) { %><%= navpoint.getDirection() %> navpoint <%= XData.htmlString(navpoint.getId()) %> <%= XData.htmlString(navpoint.getVersion()) %><br/><% } %>
<% } %>
</body></html>
