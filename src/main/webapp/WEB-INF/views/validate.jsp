<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, norbelio.wbd.PrototypeProgressUIM" %><!DOCTYPE html>
<%-- Prototype progress (PrototypeProgressUIM): its statistics table, as HTML fragments in the value "messages". --%>
<html><head><title>Prototype progress</title></head>
<body><h3>Prototype progress</h3>
<%
	List<?> messages = (List<?>) session.getAttribute(PrototypeProgressUIM.VARIABLE_MESSAGES);
	if (messages != null) {
		for (Object message : messages) {
			out.print(message);
		}
	}
%>
</body></html>
