package norbelio.wbd;

/**
 * The roles a designer user may hold. The code of each role is passed to
 * XpcSecurity.hasRole() to decide what the user may do in the designer.
 */
public enum DesignerRole {
	APPROVE("wbd.approve"),					// Approve widget versions
	NAVPOINTS("wbd.navpoints"),				// Add and move navpoints
	ADD_WIDGETS("wbd.addWidgets"),			// Add (clone) widgets and drop widgets into pages
	MOVE_WIDGETS("wbd.moveWidgets"),		// Rename widgets, and move them via the basket
	DELETE_WIDGETS("wbd.deleteWidgets"),	// Delete widgets
	CHANGE_GRIDS("wbd.changeGrids"),
	CHANGE_LAYOUT("wbd.changeLayout"),
	EDIT_CSS("wbd.editCss"),
	EDIT_JAVASCRIPT("wbd.editJavascript"),
	EDIT_JSP("wbd.editJsp"),
	EDIT_HTML("wbd.editHtml"),
	EDIT_MUSTACHE("wbd.editMustache"),
	EDIT_JSON("wbd.editJson"),
	EDIT_XML("wbd.editXml"),
	IMAGES("wbd.images"),
	SEO("wbd.seo"),
	DESIGNER_MODE_STD("wbd.designerModeStd");	// The user sees the simple (standard) designer

	private String roleCode;

	private DesignerRole(String roleCode) {
		this.roleCode = roleCode;
	}

	/**
	 * The code of this role, as known to XpcSecurity.hasRole().
	 */
	public String getRoleCode() {
		return roleCode;
	}
}
