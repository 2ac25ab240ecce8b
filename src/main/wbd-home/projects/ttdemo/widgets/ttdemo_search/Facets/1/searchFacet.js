/*
 * Search facets: setCn, setMan, setCc, setPrc and setPfq change one search parameter of this
 * page's URL (category name, brand, category codes, price range, platform), jmpSrch goes to the
 * page with them (and a new query, if given), starting at the first page.
 */
var srchParams = null;
function srchParam(name, value) {
	if (srchParams == null) {
		srchParams = {};
		location.search.replace(/^\?/, '').split('&').forEach(function (p) {
			var i = p.indexOf('=');
			if (i > 0)
				srchParams[decodeURIComponent(p.substring(0, i))] = decodeURIComponent(p.substring(i + 1).replace(/\+/g, ' '));
		});
		delete srchParams.page;
	}
	if (value !== undefined)
		srchParams[name] = value;
}
// Category names travel URL-encoded (the search decodes them)
function setCn(v) { srchParam('cn', encodeURIComponent(v)); }
function setMan(v) { srchParam('man', v); }
function setCc(v) { srchParam('cc', v); }
function setPrc(v) { srchParam('prc', v); }
function setPfq(v) { srchParam('pfq', v); }
function resetSrch() { srchParams = {}; }
function jmpSrch(q) {
	srchParam('q');
	if (q)
		srchParams.q = q;
	if (srchParams.q === undefined)
		srchParams.q = '';
	var s = [];
	for (var n in srchParams)
		s.push(encodeURIComponent(n) + '=' + encodeURIComponent(srchParams[n]));
	location.href = location.pathname + '?' + s.join('&');
}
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
