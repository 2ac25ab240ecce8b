<div id="%%divId%%" %%styleAttributes%%></div>
<script type="text/javascript">if (%%loadImmediately%%) $("#%%divId%%").load("<%=request.getContextPath()%>/n/%%navpointId%%?%%parameters%%");</script>
