function dateGraph(id, csv, labels, colors, visibility) { if (window.Dygraph) new Dygraph(document.getElementById(id), csv, {labels: labels, colors: colors, visibility: visibility}); }
