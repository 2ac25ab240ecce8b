package norbelio.wbd;

import com.dinaa.DinaaException;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks, for each widget and navpoint, whether anything references it, and records each reference
 * to an id that is not in the project.
 */
class ReferenceChecker implements FindReferenceCallback {
	
	private WbdLibrary project;
	private Hashtable<String,Boolean> _widgetReferenced = new Hashtable<String,Boolean>();
	private Hashtable<String,Boolean> _navpointReferenced = new Hashtable<String,Boolean>();
	
	private Vector<ReferenceCheckInvalidReference> badReferences = new Vector<ReferenceCheckInvalidReference>();
	
	/**
	 * 
	 * Check the references through the project.
	 * This can be used to identify references to widgets and navPoints.
	 * 
	 * @param project
	 * @param vs
	 * @throws DinaaException 
	 */
	public ReferenceChecker(WbdLibrary project, WbdVersionSelector vs)
			throws DinaaException
	{
		this.project = project;
		
		// Create an entry for each widget, initialised to 'unreferenced'.
		WbdCache.initialiseIfNecessary();
		for (WbdWidget w : project.getWidgets(vs, true)) {
			_widgetReferenced.put(w.fullPath(), false);
		}
		
		// Create an entry for each navPoint, initialised to 'unreferenced'.
		for (Navpoint n : project.allNavPoints()) {
			_navpointReferenced.put(n.getId(), false);
		}
		
	 	// Must run after both maps are filled, or every reference would look like an unknown id
	 	// and be recorded as invalid. Only the references made by what was listed are walked.
	 	for (WbdWidget w : project.getWidgets(vs, true)) {
	 		w.findReferences(this);
	 	}
	 	for (Navpoint n : project.allNavPoints()) {
	 		n.findReferences(this);
	 	}
	 	
	 	// Check for cases where we have a reference from something
	 	// that is not itself referenced.
	 	for (ReferenceCheckInvalidReference badReference : badReferences) {
	 		Object from = badReference.getFrom();
	 		if (from instanceof WbdWidget) {
	 			WbdWidget w = (WbdWidget) from;
	 			// A reference from a nested widget counts as used when its root widget is
	 			// referenced. The root is one of the widgets listed above.
	 			String path = w.getRoot().fullPath();
	 			boolean used = Boolean.TRUE.equals(_widgetReferenced.get(path));
	 			badReference.setFromIsUsed(used);
	 		}
	 		if (from instanceof Navpoint) {
	 			Navpoint navpoint = (Navpoint) from;
	 			boolean used = Boolean.TRUE.equals(_navpointReferenced.get(navpoint.getId()));
	 			badReference.setFromIsUsed(used);
	 		}
		}
	 	
 		// Sort the invalid references.
		Collections.sort(badReferences);
	}
	
	
	/*
	 * ===============================================================
	 * 		FindReferenceCallback interface
	 * ===============================================================
	 */
	
	@Override
	public void referencesNavpoint(Object from, String navpointId) {
		// Remember that this navPoint is referenced.
		Boolean referenced = _navpointReferenced.get(navpointId);
		// A null entry means the id was not listed at construction. Each occurrence is recorded
		// separately, so repeats of the same bad id appear more than once.
		if (referenced == null) {
			// A bad reference
			badReferences.add(new ReferenceCheckInvalidReference(from, ReferenceCheckInvalidReference.ReferenceType.NAVPOINT, navpointId));
		} else if (!referenced.booleanValue()) {
			// Only the first reference changes the entry. Later ones leave it true.
			_navpointReferenced.put(navpointId, true);
		}
	}
	@Override
	public void referencesWidget(Object from, String widgetPath) {
		// Remember that this widget is referenced.
		Boolean referenced = _widgetReferenced.get(widgetPath);
		if (referenced == null) {
			// A bad reference
			badReferences.add(new ReferenceCheckInvalidReference(from, ReferenceCheckInvalidReference.ReferenceType.WIDGET, widgetPath));
		} else if (!referenced.booleanValue()) {
			_widgetReferenced.put(widgetPath, true);
		}
	}
	
	/**
	 * Pass the same version selector that was given to the constructor, since the keys are widget
	 * paths collected under it.
	 */
	public Iterable<WbdWidget> unreferencedWidgets(WbdVersionSelector vs)
			throws WbdException
	{
		Vector<WbdWidget> list = new Vector<WbdWidget>();
		for (Map.Entry<String, Boolean> entry: _widgetReferenced.entrySet()) {
			boolean referenced = entry.getValue().booleanValue();
			if (!referenced) {
				WbdWidget widget = project.findWidget(vs, new WidgetId(entry.getKey()));
				list.add(widget);
			}
		}

		// Return the list in a sensible order
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Unlike the widget list, this list is not sorted and follows hashtable order.
	 */
	public Iterable<Navpoint> unreferencedNavpoints()
			throws WbdException
	{
		Vector<Navpoint> list = new Vector<Navpoint>();
		for (Map.Entry<String, Boolean> n: _navpointReferenced.entrySet()) {
			boolean referenced = n.getValue().booleanValue();
			if (!referenced) {
				Navpoint navpoint;
				navpoint = project.findNavPoint(n.getKey(), true);
				list.add(navpoint);
			}
		}
		return list;
	}
	
	public Iterable<ReferenceCheckInvalidReference> invalidReferences()
	{
		// This is the internal list, already sorted by the constructor, not a copy.
		return badReferences;
	}
	
}
