// The CSV's first line names the columns. The legend shows the row's label (dateLabels) and, where the row
// names its own series (legendLabels, per row), those names.
function dateGraph(id, csv, dateLabels, legendLabels, colors, visibility) {
	if (!window.Dygraph) return;
	new Dygraph(document.getElementById(id), csv, {colors: colors, visibility: visibility,
		legendFormatter: function(data) {
			if (data.x === undefined) return "";
			var names = legendLabels[data.i] || [], html = dateLabels[data.i];
			for (var i = 0; i < data.series.length; i++) {
				var s = data.series[i];
				if (s.isVisible && s.yHTML !== undefined) html += " <b style=\"color:" + s.color + "\">" + (names[i] || s.labelHTML) + "</b>: " + s.yHTML;
			}
			return html;
		}});
}
