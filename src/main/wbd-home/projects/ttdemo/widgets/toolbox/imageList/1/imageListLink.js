var imageListLinks = %%hsNavLinks%%;
// Open a navpoint of the list in a new window, with its window properties
function navigateImageNavLink(id) {
	window.open(imageListLinks[id].url, "_blank", imageListLinks[id].prop);
}
