var billboard%%uniqueId%% = {count: %%imgCtr%%, rotatingTime: %%rotatingTime%%, pauseTime: %%pauseTime%%, current: 1, timer: null};
// Show the image layer with this id (img<uniqueId><n>) and hide the others; after the delay (pauseTime when a
// visitor clicked) the billboard rotates on to the next image every rotatingTime.
function setDisplay%%uniqueId%%(id, delay) {
	var b = billboard%%uniqueId%%;
	for (var i = 1; i <= b.count; i++) {
		var layer = document.getElementById("img%%uniqueId%%" + i);
		if (layer) {
			layer.style.display = (layer.id == id) ? "block" : "none";
			if (layer.id == id) b.current = i;
		}
	}
	clearTimeout(b.timer);
	b.timer = setTimeout(function() { setDisplay%%uniqueId%%("img%%uniqueId%%" + (b.current % b.count + 1), b.rotatingTime); }, delay || b.pauseTime);
}
if (billboard%%uniqueId%%.count > 1 && document.getElementById("img%%uniqueId%%1"))
	billboard%%uniqueId%%.timer = setTimeout(function() { setDisplay%%uniqueId%%("img%%uniqueId%%2", billboard%%uniqueId%%.rotatingTime); }, billboard%%uniqueId%%.rotatingTime);
