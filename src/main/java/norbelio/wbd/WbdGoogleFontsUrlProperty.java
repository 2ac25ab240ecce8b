/*
 * Property whose rendering ignores its stored value and the readonly flag, and always shows a
 * fixed "Website" row linking to the Google web fonts page. cloneIt copies the name, index, label
 * and value.
 */
package norbelio.wbd;

public class WbdGoogleFontsUrlProperty extends WbdProperty {
	
	public WbdGoogleFontsUrlProperty(final String name, final WbdChildIndex index, final String label, final String stringValue) {
		super(name, index, label, stringValue);
    }

	@Override
	public WbdProperty cloneIt() {
		WbdProperty property = new WbdGoogleFontsUrlProperty(getName(), getIndex(), getLabel(), getValue());
		return property;
	}

	@Override
	public void render(final WbdRenderHelper rh, final String location, final boolean readonly) {
		String link = "<a href=\"http://code.google.com/webfonts\" target=\"_blank\">code.google.com/webfonts</a>";
		rh.renderPropertyRow("Website", link);
	}
}
