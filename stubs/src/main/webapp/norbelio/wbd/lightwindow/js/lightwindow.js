/*
 * Stand-in for lightwindow.js (2.0), which no package registry serves: only what the widget pages use, without
 * Prototype. Once the page has loaded, a click on a link of class "lightwindow" opens its href (an image, else a
 * frame) over the page with the link's title and caption; a click on the overlay closes it. myLightWindow is the
 * page's instance, with activateWindow({href, title, caption}) and deactivate().
 */
function lightwindow() {
	var self = this;
	var links = document.getElementsByTagName('a');
	for (var i = 0; i < links.length; i++) {
		if ((' ' + links[i].className + ' ').indexOf(' lightwindow ') >= 0) {
			links[i].onclick = function() {
				self.activateWindow({href: this.href, title: this.getAttribute('title'), caption: this.getAttribute('caption')});
				return false;
			};
		}
	}
}
lightwindow.prototype.activateWindow = function(o) {
	this.deactivate();
	var self = this;
	var overlay = document.createElement('div');
	overlay.id = 'lightwindow_overlay';
	overlay.onclick = function() {
		self.deactivate();
	};
	var box = document.createElement('div');
	box.id = 'lightwindow';
	var media = document.createElement(/\.(png|gif|jpe?g)$/i.test(o.href) ? 'img' : 'iframe');
	media.src = o.href;
	box.appendChild(media);
	var text = document.createElement('div');
	text.id = 'lightwindow_title_bar';
	text.appendChild(document.createTextNode((o.title || '') + (o.caption ? ' - ' + o.caption : '')));
	box.appendChild(text);
	overlay.appendChild(box);
	document.body.appendChild(overlay);
	this.overlay = overlay;
};
lightwindow.prototype.deactivate = function() {
	if (this.overlay) {
		this.overlay.parentNode.removeChild(this.overlay);
		this.overlay = null;
	}
};
var myLightWindow = null;
window.addEventListener('load', function() {
	myLightWindow = new lightwindow();
});
