<%@ page contentType="text/html; charset=UTF-8" import="com.dinaa.data.XData, com.dinaa.ui.UimHelper, norbelio.wbd.*" %><!DOCTYPE html>
<%-- Older designer page: the details of the widget being edited. --%>
<%
	DesignerHelper helper = DesignerHelper.getHelper(new UimHelper(request, response, null));
	WbdWidget widget = helper.getCurrentWidget();
%>
<html><head><title>Widget details</title></head>
<body><h3>Widget details</h3>
<% if (widget == null) { %>No widget is being edited.<% } else { %>
<table>
 <tr><td>Name</td><td><%= XData.htmlString(widget.getFullyQualifiedName()) %></td></tr>
 <tr><td>Version</td><td><%= XData.htmlString(widget.getVersion()) %></td></tr>
 <tr><td>Status</td><td><%= XData.htmlString(widget.getStatus().getDescription()) %></td></tr>
 <tr><td>Summary</td><td><%= XData.htmlString(widget.getWidgetSummary()) %></td></tr>
</table>
<% } %>
</body></html>
