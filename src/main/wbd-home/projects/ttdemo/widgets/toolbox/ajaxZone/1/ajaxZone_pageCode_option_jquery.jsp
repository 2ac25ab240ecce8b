<div id="%%divId%%" %%styleAttributes%%></div>
<script type="text/javascript">if (%%loadImmediately%%) $("#%%divId%%").load("%%url%%");</script>
