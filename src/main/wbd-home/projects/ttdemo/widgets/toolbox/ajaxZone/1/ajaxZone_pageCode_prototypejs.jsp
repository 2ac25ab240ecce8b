<div id="%%divId%%" %%styleAttributes%%></div>
<script type="text/javascript">if (%%loadImmediately%%) new Ajax.Updater("%%divId%%", "<%=request.getContextPath()%>/n/%%navpointId%%?%%parameters%%");</script>
