/*
 * Collects, for the root of one widget, the widgets and navpoints it references and the widgets
 * and navpoints that reference it. The constructor records that root's full path and hands this
 * object to WbdCache.findReferences as the callback. The two callback methods compare each
 * reported source or target with that path and add matches to four sets. Each getter copies one
 * set into a new sorted list, so duplicates collapse and order is alphabetical.
 */
package norbelio.wbd;

import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

/**
 * Find the widgets that reference this widget, or are references by this widget.
 */
public class WidgetReferences implements FindReferenceCallback {

	/**
	 * Full path of the widget's root; every comparison uses root paths, so references from or to
	 * nested widgets count for their root.
	 */
	private String _widgetPath;

	private HashSet<String> referencesToWidgets = new HashSet<String>();
	private HashSet<String> referencesFromWidgets = new HashSet<String>();
	private HashSet<String> referencesToNavpoints = new HashSet<String>();
	private HashSet<String> referencesFromNavpoints = new HashSet<String>();

	
	public WidgetReferences(WbdGenerator generator, WbdWidget widget) throws WbdException {
		
		_widgetPath = widget.getRoot().fullPath();
		WbdCache.findReferences(generator, this);
	}


	@Override
	public void referencesNavpoint(Object from, String navpointId)
	{
		// Only widget sources are recorded here; a navpoint reported from any other kind of source
		// is ignored.
		if (from instanceof WbdWidget) {
			WbdWidget fromWidget = (WbdWidget) from;
			String fromWidgetId = fromWidget.getRoot().fullPath();
			if (fromWidgetId.equals(_widgetPath)) {
				referencesToNavpoints.add(navpointId);
				
			}
		}
	}

	
	@Override
	public void referencesWidget(Object from, String widgetName) {
		// The name is checked once, so both the comparison below and the stored entry use the
		// checked form.
		widgetName = WbdWidget.checkFullyQualifiedWidgetName(widgetName);

		if (from instanceof WbdWidget) {

			WbdWidget fromWidget = (WbdWidget) from;
			String fromWidgetId = fromWidget.getRoot().fullPath();
			
			if (fromWidgetId.equals(_widgetPath)) {

				referencesToWidgets.add(widgetName);	
			}
		}

		// A root widget that names itself lands in both referencesToWidgets and
		// referencesFromWidgets; sources that are neither widgets nor navpoints add nothing.
		if (widgetName.equals(_widgetPath)) {
			if (from instanceof WbdWidget) {
				
				WbdWidget fromWidget = (WbdWidget) from;	
				String widgetId = fromWidget.getRoot().fullPath();
				referencesFromWidgets.add(widgetId);
				
			} else if (from instanceof Navpoint) {
				
				Navpoint fromNavpoint = (Navpoint) from;	
				referencesFromNavpoints.add(fromNavpoint.getId());
				
			}
		}
	}


	public Iterable<String> getReferencesToWidgets() {

		Vector<String> list = new Vector<String>();
		for (String s : referencesToWidgets) {
			list.add(s);
		}
		// Sorting acts on the copy, leaving the set unchanged for later calls.
		Collections.sort(list);
		return list;
	}


	public Iterable<String> getReferencesFromWidgets() {

		Vector<String> list = new Vector<String>();

		for (String s : referencesFromWidgets) {
			list.add(s);
		}
		Collections.sort(list);
		return list;
	}

	
	public Iterable<String> getReferencesToNavpoints() {
		
		Vector<String> list = new Vector<String>();
		for (String s : referencesToNavpoints) {
			list.add(s);
		}
		Collections.sort(list);
		return list;
	}
	
	
	public Iterable<String> getReferencesFromNavpoints() {
		
		Vector<String> list = new Vector<String>();
		for (String s : referencesFromNavpoints) {
			list.add(s);
		}
		Collections.sort(list);
		return list;
	}

}
