/* Navpoint sub-menu: the links of the hidden "view more" lists, and showing or hiding them. */
function jmpUrl(url) { location.href = url; }
function showSrchElement(id, show) {
	var e = document.getElementById(id);
	if (e)
		e.style.display = show ? '' : 'none';
}
function viewMoreSection(name) {
	showSrchElement('viewMoreUL' + name, true);
	showSrchElement('viewMore' + name, false);
	showSrchElement('hideMore' + name, true);
}
function hideMoreSection(name) {
	showSrchElement('viewMoreUL' + name, false);
	showSrchElement('viewMore' + name, true);
	showSrchElement('hideMore' + name, false);
}
