/*
 * Lists the kinds of navpoint, each pairing the string code used to store it with a flag that says
 * whether that kind needs generating. findType maps a code back to its constant and falls back to
 * PAGE.
 */
package norbelio.wbd;

public enum NavpointType {
	GROUP("group", false),
	PAGE("page", true),
	STATIC("static", true), 
	DYNAMIC_TILE("tile", true),
	STATIC_TILE("staticTile", true),
	EXTERNAL("external", false),
	ALIAS("alias", false),
	SEARCH("search", true),
	INFO("info", false),
	AJAX_ZONE("ajaxZone", true),
	SHARED_ZONE("sharedZone", true),
	VIRTUAL_PAGE("virtualPage", false),
	MANUFACTURER("manufacturer", true),
	PRODUCT("product", true);
	
	private String code;
	private boolean doGenerate;
	
	private NavpointType(String code, boolean doGenerate) {
		this.code = code;
		this.doGenerate = doGenerate;
	}
	
	public String getCode() {
		return code;
	}
	
	public static NavpointType findType(String code) {
		for (NavpointType npt: NavpointType.values()) {
			// Matching is exact and case-sensitive; an unknown or null code matches nothing and
			// yields PAGE.
			if (npt.getCode().equals(code)) {
				return npt;
			}
		}
		
		// Assume PAGE type
		return PAGE;
	}
	
	public boolean requiresGenerate() {
		return doGenerate;
	}
}
