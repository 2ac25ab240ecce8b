/*
 * Stand-in for control.tabs 2.0.1, which no package registry serves: only what the widget pages call, without
 * Prototype. new Control.Tabs(list) shows the container of the list's first link (or of the link that the URL's
 * #hash names), hides the other containers and switches on click; the active link has the class "active".
 */
var Control = window.Control || {};
Control.Tabs = function(list) {
	var self = this;
	this.links = [];
	list = (typeof list == 'string') ? document.getElementById(list) : list;
	var anchors = list ? list.getElementsByTagName('a') : [];
	for (var i = 0; i < anchors.length; i++) {
		var href = anchors[i].getAttribute('href') || '';
		var key = href.substring(href.indexOf('#') + 1);
		if (href.indexOf('#') >= 0 && document.getElementById(key)) {
			anchors[i].tabKey = key;
			anchors[i].onclick = function() {
				self.setActiveTab(this);
				return false;
			};
			this.links.push(anchors[i]);
		}
	}
	var start = this.links[0];
	for (var j = 0; j < this.links.length; j++) {
		if ('#' + this.links[j].tabKey == window.location.hash) {
			start = this.links[j];
		}
	}
	if (start) {
		this.setActiveTab(start);
	}
};
Control.Tabs.prototype.setActiveTab = function(link) {
	for (var i = 0; i < this.links.length; i++) {
		var l = this.links[i];
		if (typeof link == 'string' && l.tabKey == link) {
			link = l;
		}
	}
	for (var j = 0; j < this.links.length; j++) {
		var on = (this.links[j] == link);
		document.getElementById(this.links[j].tabKey).style.display = on ? '' : 'none';
		this.links[j].className = on ? 'active' : '';
		if (on) {
			this.activeLink = link;
			this.activeContainer = document.getElementById(link.tabKey);
		}
	}
};
