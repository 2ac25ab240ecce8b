<div id="%%divId%%" style="%%styleAttributes%%"></div>
<script type="text/javascript">if (%%loadImmediately%%) $("#%%divId%%").load("%%url%%");</script>
