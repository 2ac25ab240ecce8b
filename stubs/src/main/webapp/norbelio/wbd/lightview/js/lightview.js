/*
 * Stand-in for lightview.js (2.x), which no package registry serves: only what the widget pages use, without
 * Prototype. Once the page has loaded, a click on a link of class "lightview" shows its href (an image, else a
 * frame) over the page with the link's title ("title :: caption"); a click on the overlay closes it. Lightview.show
 * ({href, title}) and Lightview.hide() do the same from a script.
 */
var Lightview = {
	show: function(o) {
		Lightview.hide();
		var overlay = document.createElement('div');
		overlay.id = 'lightview';
		overlay.onclick = Lightview.hide;
		var box = document.createElement('div');
		box.className = 'lv_Frame';
		var media = document.createElement(/\.(png|gif|jpe?g)$/i.test(o.href) ? 'img' : 'iframe');
		media.src = o.href;
		box.appendChild(media);
		var title = document.createElement('div');
		title.className = 'lv_Title';
		title.appendChild(document.createTextNode(o.title || ''));
		box.appendChild(title);
		overlay.appendChild(box);
		document.body.appendChild(overlay);
	},
	hide: function() {
		var overlay = document.getElementById('lightview');
		if (overlay) {
			overlay.parentNode.removeChild(overlay);
		}
	}
};
window.addEventListener('load', function() {
	var links = document.getElementsByTagName('a');
	for (var i = 0; i < links.length; i++) {
		if ((' ' + links[i].className + ' ').indexOf(' lightview ') >= 0) {
			links[i].onclick = function() {
				Lightview.show({href: this.href, title: this.getAttribute('title')});
				return false;
			};
		}
	}
});
