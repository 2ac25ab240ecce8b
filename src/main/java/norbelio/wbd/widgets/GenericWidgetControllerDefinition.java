/*
 * Holds a hidden, unsaved property whose value is an ordered list of name, label and type triples
 * for a generic widget; GenericWidgetController fills it from each property node in the widget XML
 * and later reads it back to create or look up the end-user properties.
 */
package norbelio.wbd.widgets;

import java.util.Vector;

import norbelio.wbd.WbdChildIndex;
import norbelio.wbd.WbdProperty;
import norbelio.wbd.WbdRenderHelper;

public class GenericWidgetControllerDefinition extends WbdProperty
{
	public class RequiredProperty {
		private String name;
		private String label;
		private String type;
		private RequiredProperty(String name, String label, String type){
			this.name = name;
			this.label = label;
			this.type = type;
		}
		public String getName(){
			return this.name;
		}
		public String getLabel(){
			return this.label;
		}
		public String getType(){
			return this.type;
		}
	}
	private Vector<RequiredProperty> list = new Vector<RequiredProperty>();
	
	public GenericWidgetControllerDefinition(String name, WbdChildIndex index)
	{
		super(name, index, "", "");
		setDisplayMode(DisplayMode.HIDE);
		setSaveToFile(false);
	}

	@Override
	public WbdProperty cloneIt(){
		return null;
	}
	
	@Override
	public void render(WbdRenderHelper buf, String location, boolean readOnly){
		
    }
	
	public void addRequiredProperty(String name, String label, String type)
	{
		list.add(new RequiredProperty(name, label, type));
	}

	/**
	 * Returns the backing Vector itself, in insertion order, so later additions show up to anyone
	 * still holding it.
	 */
	public Iterable<RequiredProperty> getRequiredProperties()
	{
		return list;
	}
}
