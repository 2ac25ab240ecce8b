<%@ page contentType="text/html; charset=UTF-8" import="com.dinaa.ui.UimHelper, norbelio.wbd.*" %><!DOCTYPE html>
<%-- Older designer page: the preview of the widget being edited. --%>
<%
	UimHelper uh = new UimHelper(request, response, null);
	DesignerHelper helper = DesignerHelper.getHelper(uh);
	WbdGenerator generator = new WbdGenerator(DesignerUIM.getUserVersionSelector(uh), WbdGenerator.GenerationMode.DESIGN, helper.getProject(uh));
	WbdRenderHelper rh = new WbdRenderHelper();
	rh.renderForPreview(generator, uh, helper, null);
%>
<html><head><title>Preview</title></head>
<body><%= rh.toString() %></body></html>
