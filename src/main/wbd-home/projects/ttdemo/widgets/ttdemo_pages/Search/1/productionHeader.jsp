<%@page contentType="text/html; charset=UTF-8" import="java.util.Properties,com.dinaa.data.XData,norbelio.misc.JspHelper,norbelio.wbd.WbdSession,norbelio.wbd.WbdProductionHelper"%>
%%importCode%%<%
	JspHelper jh = new JspHelper(request, out);
	WbdSession.setNavpointId(jh.getCredentials(), "%%staticNavpointId%%");
	if (request.getParameter("q") == null && request.getParameter("man") == null && request.getParameter("cc") == null
			&& request.getParameter("cn") == null) {
		// The search the page was generated for, unless the request asks for another one
		WbdSession.setQuery(jh.getCredentials(), "%%staticQuery%%");
		WbdSession.setCategoryFilter(jh.getCredentials(), "%%staticCategoryFilter%%");
		WbdSession.setCategoryNameFilter(jh.getCredentials(), "%%staticCategoryNameFilter%%");
		WbdSession.setManufacturerFilter(jh.getCredentials(), "%%staticManufacturerFilter%%");
		WbdSession.setPriceFilter(jh.getCredentials(), "%%staticPriceFilter%%");
		WbdSession.setTemporaryValue(jh.getCredentials(), "searchFilterQuery", "%%staticSearchFilterQuery%%");
		WbdSession.setTemporaryValue(jh.getCredentials(), "dynamicFacetFilterQuery", "%%staticDynamicFilterQuery%%");
		WbdSession.setTemporaryValue(jh.getCredentials(), "platformQuery", "%%staticPlatformFilterQuery%%");
		WbdSession.setTemporaryValue(jh.getCredentials(), "sortByQuery", "%%staticSortByQuery%%");
	}
%%preFetchCode%%
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=XData.htmlString("%%pageTitle%%")%></title>
<meta name="description" content="<%=XData.htmlString("%%descriptionMetatag%%")%>">
<meta name="keywords" content="<%=XData.htmlString("%%keywordMetatag%%")%>">
%%headerCode%%
</head>
<body>
%%topCode%%
