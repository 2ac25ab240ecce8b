package norbelio.wbd;

/**
 * The WbdWrapProperty class is used by a widget property that is
 * either "wrap" or "nowrap", chosen with a pair of radio-style links.
 */
public class WbdWrapProperty extends WbdProperty {

	// Constructor
	public WbdWrapProperty(String name, WbdChildIndex index, String label, String value){
		super(name, index, label, value);
	}
	
	// Render a property in a form to edit it
	@Override
	public void render(WbdRenderHelper buf, String location, boolean readOnly){
		
		String name = this.getName();
		String label = this.getLabel();
		String value = this.getValue();
				
		String tclass = "designer-property-radio";
		String mclass = "designer-property-radio";
		
		// A value other than "wrap" or "nowrap" leaves neither link selected, and a null value
		// throws here.
		if (value.equals("wrap"))
			tclass = tclass + "-selected";
		if (value.equals("nowrap"))
			mclass = mclass + "-selected";
		
		// Read-only forms leave out the savable class, so the links are shown without the savable
		// marker.
		if (readOnly == false){
			tclass = tclass + " designer-savable-radio-property";
			mclass = mclass + " designer-savable-radio-property";
		}
		String html = "&nbsp;";
		// The value attribute holds the stored value, so the visible text "no wrap" may differ
		// from it.
		html += "  <a href='#' class=\"" + tclass  + "\" location=\"" + location  + "\" name=\"" + name + "\" value=\"wrap\">wrap</a>";
		html += "  <a href='#' class=\"" + mclass  + "\" location=\"" + location  + "\" name=\"" + name + "\" value=\"nowrap\">no wrap</a>";
		
		buf.renderPropertyRow(label, html);
	}
	

	@Override
	public WbdWrapProperty cloneIt()
	{
		return new WbdWrapProperty(getName(), getIndex(), getLabel(), getValue());
	}		
	
	@Override
	public void setValue(String value)
	{
		super.setValue(value);
	}	
}
