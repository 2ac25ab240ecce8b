<script>
/* drop-down menus: the menu <label id>Div of a label shows while the pointer is over the label */
function lwmenuInit(selector) {
	var labels = document.querySelectorAll(selector.charAt(0) == '.' ? selector : '[id^="' + selector + '-"]');
	for (var i = 0; i < labels.length; i++) {
		var menu = document.getElementById(labels[i].id + 'Div');
		if (menu != null) {
			menu.style.display = 'none';
			labels[i].onmouseover = function(m) { return function() { m.style.display = ''; }; }(menu);
			labels[i].onmouseout = function(m) { return function() { m.style.display = 'none'; }; }(menu);
		}
	}
}
</script>
