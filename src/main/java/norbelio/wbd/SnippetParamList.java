package norbelio.wbd;

import java.util.Vector;

/**
 * Represent a list of parameters to be passed to a snippet
 *
 */
public class SnippetParamList {

	
	/**
	 * Order matters: on a tie the parameter added first is expanded, so a later duplicate name
	 * never takes effect.
	 */
	Vector<SnippetParam> list = new Vector<SnippetParam>();
	
	
	public SnippetParamList() {
	}
	
	
	public SnippetParamList(SnippetParam param) {
		add(param);
	}
	
	
	public SnippetParamList(SnippetParam[] arr) {
		add(arr);
	}
	
	
	public void add(SnippetParamList list) {
		if (list != null) {
			for ( SnippetParam param : list.params()) {
				this.list.add(param);
			}
		}
	}
	
	
	public void add(SnippetParam[] arr) {
		if (arr != null) {
			for ( SnippetParam param : arr) {
				list.add(param);
			}
		}
	}
	
	
	public void add(SnippetParam param) {
		// A null parameter is ignored. The list and array forms ignore only a null container.
		if (param != null) {
			list.add(param);
		}
	}
	

	public Iterable<SnippetParam> params() {
		return list;
	}


	/**
	 * Defaults are appended, so same-named parameters already in the list take precedence.
	 * elementId "nav" gives idDefinition id="nav" with a trailing space. It is flagged as HTML so
	 * its quotes are not escaped.
	 */
	public void addDefaultParameters(WbdWidget instance) throws WbdException {
		String idDefinition = "";
		String elementId = "";
		
		// Get the element id. By default this is empty, but the 
		// property "elementId" can be used to set it for any given widget
		// instance.
		if (instance.propertyDefined("elementId", null)) {
			elementId = instance.getProperty("elementId", null);
			if (!elementId.equals("")) {
				idDefinition = "id=\"" + elementId + "\" ";
			}
		}
		add(new SnippetParam("widgetName", instance.getShortName()));
		add(new SnippetParam("widgetPath", instance.fullPath()));
		add(new SnippetParam("elementId", elementId));
		add(new SnippetParam("idDefinition", idDefinition, true));
	}
}
