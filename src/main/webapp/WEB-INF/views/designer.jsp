<%@ page contentType="text/html; charset=UTF-8" import="com.dinaa.xpc.XpcSecurity, norbelio.misc.TtConfig" %><%
	if (XpcSecurity.forSession(session).getUserName().equals(XpcSecurity.ANONYMOUS)) {
		response.sendRedirect(new TtConfig().getLoginUrl(request, response));	// not signed in
		return;
	}
%><!DOCTYPE html>
<%-- The designer page, /ttsvr/designer#<project>/<tree key>. Its content comes from DesignerUIM (designer.js). --%>
<html>
<head>
<title>Designer</title>
<link rel="stylesheet" href="${pageContext.request.contextPath}/norbelio/designer/designer.css"/>
<script src="${pageContext.request.contextPath}/norbelio/designer/designer.js"></script>
</head>
<body class="body-designer">
<div id="tt-menubar">
 <select id="tt-history"></select>
 <button id="tt-button-unlock" onclick="TtDesigner.widgetOp('unlockWidget')" disabled>Unlock</button>
 <button id="tt-button-lock" onclick="TtDesigner.widgetOp('lockWidget')" disabled>Lock</button>
 <button onclick="TtDesigner.widgetOp('approveWidget')">Approve</button>
 <button id="tt-button-discard" onclick="TtDesigner.widgetOp('deleteScratchWidget')" disabled>Discard changes</button>
 <button id="tt-button-undo" onclick="TtDesigner.call('undo', {}, TtDesigner.run)" disabled>Undo</button>
 <button id="tt-button-redo" onclick="TtDesigner.call('redo', {}, TtDesigner.run)" disabled>Redo</button>
 <button onclick="TtDesigner.call('setShowGrid', {value: this.classList.toggle('tt-on')}, TtDesigner.run)">Grid</button>
 <button onclick="TtDesigner.widgetOp('checkWidgetDefinitionJS')">Check</button>
 <button onclick="TtDesigner.renameOp('cloneWidget')">Clone</button>
 <button onclick="TtDesigner.renameOp('moveWidgetAndRemoveFromBasket')">Move</button>
 <button onclick="TtDesigner.deleteWidget()">Delete</button>
 <button onclick="TtDesigner.addFavorite()">Favorite</button>
 <button id="tt-button-addNavpoint" onclick="TtTree.addNavpoint(this.getAttribute('parentId'))" disabled>Add navpoint</button>
 <button id="tt-button-removeNavpoint" onclick="TtTree.removeNavpoint()" disabled>Delete navpoint</button>
 <select onchange="TtDesigner.loadPane('${pageContext.request.contextPath}/servlet/norbelio.wbd.DesignerUIM?op=' + this.value); this.selectedIndex = 0;">
  <option value="">Tools</option><option value="checkReferences">Check references</option>
  <option value="generateNavpointPages">Generate the navpoints of this page</option><option value="flushCaches">Reload projects</option>
 </select>
 <span id="tt-info"></span>
</div>
<div id="tt-left">
 <input id="tt-search" onchange="TtDesigner.search()" placeholder="Search"/>
 <ul id="tt-tree"></ul>
 <h4>Toolbox</h4><div id="tt-toolbox"></div>
 <h4>Favorites</h4><div id="tt-favorites"></div>
 <h4>Basket</h4><div id="tt-basket"></div>
 <h4>Pages</h4><div id="tt-pages"><%
	for (String p : new String[] { "navpoints", "widgets", "preview", "information", "controller", "bundles", "generatedSite" }) { %>
  <a href="${pageContext.request.contextPath}/servlet/norbelio.wbd.DesignerUIM?op=displayPage&amp;page=<%= p %>"
   target="_blank"><%= p %></a><% } %></div>
</div>
<div id="tt-properties"></div>
<div id="tt-main">
 <div id="tt-tabs"></div>
 <div id="tt-pane"></div>
</div>
<div id="tt-dialog"><b id="tt-dialog-title"></b><div id="tt-dialog-body"></div><button id="tt-dialog-ok">OK</button></div>
</body>
</html>
