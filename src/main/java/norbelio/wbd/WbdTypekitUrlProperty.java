/*
 * Stores and clones its value like any property. Its render always writes a fixed Website row
 * linking to typekit.com and ignores value, location and readOnly.
 */
package norbelio.wbd;

public class WbdTypekitUrlProperty extends WbdProperty {

	
	public WbdTypekitUrlProperty(String name, WbdChildIndex index, String label, String stringValue) {
		super(name, index, label, stringValue);
	}

	
	@Override
	public WbdProperty cloneIt() {
		return new WbdTypekitUrlProperty(this.getName(), this.getIndex(), this.getLabel(), this.getValue());
	}

	@Override
	public void render(WbdRenderHelper rh, String location, boolean readOnly) {
		rh.renderPropertyRow("Website", "<a href=\"http://www.typekit.com\" target=\"_blank\">www.typekit.com</a>");
	}

}
