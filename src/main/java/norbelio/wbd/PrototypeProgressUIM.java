/*
 * Builds an HTML table of widget counts for one project and hands it to the "validate" page. init
 * registers an empty page definition with the register field, and both the first-time handler and
 * later requests run doValidation before forwarding. doValidation looks the project up in
 * WbdCache, walks the widgets that project.getWidgets returns for a VersionSelector_latest
 * selector, and tallies pages, other widgets, crop-image widgets with tint or annotation, and
 * recursive child counts. Each table row is appended as a string to a Vector stored under
 * VARIABLE_MESSAGES. AnnotationCount groups repeated annotations so the most frequent ones fill
 * the last column.
 */
package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.AjaxUIM;
import norbelio.misc.UimRegister;

/**
 * Display the progress of the prototypes.
 */
public class PrototypeProgressUIM extends AjaxUIM
{
    private static final long serialVersionUID = 2903128649602928705L;
    static Logger logger = LoggerFactory.getLogger(PrototypeProgressUIM.class);


    // Declare the variable names
    public static final String VARIABLE_MESSAGES = "messages";



    /**
     * Construct UIM.
     * 
     * @exception UiModuleException
     */
    public PrototypeProgressUIM() throws UiModuleException
    {
    }


    /**
     * Defines which pages have access to which registered items.
     */
    private UimRegister register = new UimRegister();
    /**
     * Returns null; the register field is used only by init, which passes it to endPageDefinition.
     */
    public UimRegister getRegisteredItems() {
        return null;
    }
    



    /**
     * Initialise page definitions for this UIM.
     * 
     * This function is called on the first invocation of this module.
     * It is used to perform one-off tasks such as defining the page
     * definition.
     * 
     * @return boolean            True if initialisation was successful.
     * @exception DinaaException  Set if an error occurs that was
     *                            not associated with this task.
     *                            
     * @throws IOException 
     * @throws ServletException 
     */
    public boolean init (UimHelper uh)
        throws DinaaException, ServletException, IOException 
    {
        
        // This does the necessary initialisation
        startPageDefinition();
        // The page definition has no elements between its opening and closing tags.
        appendPageDefinition("<pageDefinition>");
        appendPageDefinition("</pageDefinition>");
        endPageDefinition(uh, register);
        return true;
    }
    
    
    /**
     * Get details for initial page.
     * 
     * This function is called when the module is first displayed.
     * 
     * @param uh
     */
    public UimResult firstTimeHandler(UimHelper uh)
        throws ServletException, IOException, DinaaException
    {
        // The table is rebuilt on every request, so each response reflects the cache as it is at
        // that moment.
        doValidation(uh);
        return forwardToPage(uh, "validate");
    }
 
    /**
     * Handle subsequent requests to this module.
     * 
     * @param uh
     */
    public UimResult handler(UimHelper uh, int sectionNo, boolean loadingInitialData)
        throws ServletException, IOException, DinaaException
    {
        doValidation(uh);
        return forwardToPage(uh, "validate");
    }
    
    
    /**
     * Set up the variables for the validation page.
     * 
     * @param uh
     * @throws DinaaException
     */
    private void doValidation(UimHelper uh)
        throws DinaaException
    {
        // The cache is set up before getProject, since the lookup reads from it.
        WbdCache.initialiseIfNecessary();

        // Determine which project we are dealing with.
        String projectName = uh.getRequestValue("project");
        // A null or empty project value stops the request with a WbdException before any counting.
        if (projectName == null || projectName.equals("")) {
            throw new WbdException("Missing project parameter");
        }
        WbdLibrary project = WbdCache.getProject(projectName);
        if (project == null) {
            throw new WbdException("Unknown project: " + projectName);
        }


        // Start building the HTML output

        int totalWidgets = 0;
        // Footer totals; only one project is processed, so each ends up equal to its per-project
        // count.
        int totalPages = 0;
        int totalCropped = 0;
        int totalGreyed = 0;
        int totalAnnotated = 0;
        int totalReferences = 0;
        int totalCroppedReferences = 0;

        // Holds HTML fragments in output order; the page receives the whole Vector, not a joined
        // string.
        Vector<String> msgs = new Vector<String>();
        msgs.add("<table class='countTable' cellpadding='0' cellspacing='0' width='1200'>");
    	msgs.add("<tr class='countHead'>\n");
    	msgs.add("<td>Library</td>\n");			// Project name
    	msgs.add("<td class='sep'/>\n");
    	msgs.add("<td class='countHeadNumber'>Pages</td>\n");			// Pages
    	msgs.add("<td class='sep'/>\n");
    	msgs.add("<td class='countHeadNumber'>Widgets</td>\n");			// Widgets
    	msgs.add("<td class='sep'/>\n");
    	// Cropped, Grayed and Annotated each span three cells: the count, a spacer and a
    	// percentage.
    	msgs.add("<td class='countHeadNumber' colspan='3'>&nbsp;&nbsp;Cropped</td>\n");	// Cropped
    	msgs.add("<td class='sep'/>\n");
    	msgs.add("<td class='countHeadNumber' colspan='3'>&nbsp;&nbsp;Grayed</td>\n");	// grayed
    	msgs.add("<td class='sep'/>\n");
    	msgs.add("<td class='countHeadNumber' colspan='3'>&nbsp;&nbsp;Annotated</td>\n");	// annotated
    	msgs.add("<td class='sep'/>\n");
    	msgs.add("<td class='countHeadNumber'>References</td>\n");			// references
    	msgs.add("<td class='sep'/>\n");
    	msgs.add("<td class='countHeadNumber' nowrap>References<br>to Cropped</td>\n");		// references to cropped
    	msgs.add("</tr>");

		msgs.add("<tr><td class='countLine' colspan='22'></td></tr>");
    		int widgets = 0;
    		int pages = 0;
    		int cropped = 0;
    		int greyed = 0;
    		int annotated = 0;
    		int references = 0;
    		int croppedReferences = 0;
    		
    		// Keyed by the exact annotation text, so annotations differing only in case or spacing
    		// are counted apart.
    		Hashtable<String,AnnotationCount> annotationCounter = new Hashtable<String,AnnotationCount>();
    	
    	    WbdVersionSelector vs = new VersionSelector_latest();
    		for (WbdWidget widget : project.getWidgets(vs, true)) {
                WbdWidgetController controller = widget.getController();
                // Page controllers count only as pages; every other controller adds to widgets,
                // and crop-image ones also add to cropped.
                if (controller instanceof PageWidget || controller instanceof MustachePageWidget) {
                	pages++;
                } else {
                	if (controller instanceof CropImageWidget) {
                		cropped++;

       					String tint = widget.getProperty("tint", null);
       					// A tint other than empty or "none" marks the crop as greyed.
       					if (! tint.equals("") && ! tint.equals("none")) {
            				greyed++;
       					}
       					String annotation = widget.getProperty("annotation", null);
       					if (! annotation.equals("")) {
       						annotated++;
       					}

       					// Add the annotation to the list
       					if (! annotation.equals("")) {
       						AnnotationCount ac = annotationCounter.get(annotation);
       						// A new AnnotationCount starts at 1, so only repeats call increment;
       						// three crops annotated "logo" end with a count of 3.
       						if (ac == null) {
       							ac = new AnnotationCount(annotation);
       							annotationCounter.put(annotation, ac);
       						} else {
       							ac.increment();
       						}
       					}
                	}
	        		widgets++;
                }
                // Both counts include the widget itself as well as all descendants.
                references += countWidgets(widget);
                croppedReferences += countCroppedWidgets(widget);
    		}
			// Removes each non-page widget's own self-count from references, and each crop
			// widget's own count from croppedReferences; a non-page widget with two children adds
			// 3, then loses 1, leaving 2.
			references -= widgets;
    		croppedReferences -= cropped;
    		
    		// Create a sorted vector from the annotations
    		Vector<AnnotationCount> acList = new Vector<AnnotationCount>();
    		for (AnnotationCount ac : annotationCounter.values()) {
    			acList.add(ac);
    		}
    		// Sorts by descending count, using AnnotationCount.compareTo.
    		Collections.sort(acList);
    		String annotList = "";
    		String sep = "";
    		int cnt = 0;
    		for (AnnotationCount ac : acList) {
    			// Stops after six entries (cnt 0 to 5) or at the first annotation used once;
    			// because the list is sorted by descending count, every later entry is also a
    			// single.
    			if (cnt++ > 5 || ac.getCount() < 2) {
    				break;
    			}
    			String label = ac.getAnnotation();
    			// Long labels are cut to seven characters plus "...", so a 12-character label
    			// shows as 10.
    			if (label.length() > 10) {
    				label = label.substring(0, 7) + "...";
    			}
    			annotList += sep + label + "(" + ac.getCount() + ")";
    			sep = ", ";
    		}
    		if (! annotList.equals("")) {
    			annotList += "";
    		}

    		String str;
    		msgs.add("<tr class='countRow'>\n");
    		msgs.add("<td>" + project.getProjectName() + "</td>\n");		// ProjectName
    		msgs.add("<td/>\n");
 			// Zero pages gives an empty cell, while zero widgets gives "-".
 			str = (pages == 0)? "" : ("" + pages);
    		msgs.add("<td class='countNum'>" + str + "</td>\n");	// Pages
    		msgs.add("<td/>\n");
			str = (widgets == 0)? "-" : ("" + widgets);
    		msgs.add("<td class='countNum'>" + str + "</td>\n");	// Widgets
    		msgs.add("<td/>\n");
    		// Shows "-" only when there are no widgets and no crops.
    		str = (widgets == 0 && cropped == 0)? "-" : ("" + cropped);
    		msgs.add("<td class='countNum'>" + str + "</td>\n");	// Cropped
    		msgs.add("<td width='10' nowrap/>\n");
    		String perc = "-";
    		if (widgets > 0) {
    			// Integer division truncates: 2 cropped out of 3 widgets shows "(66%)".
    			int percent = (cropped * 100) / widgets;
    			perc = "(" + percent + "%)";
    		}
 			msgs.add("<td class='countPerc'>" + perc + "</td>\n");		// percent
    		msgs.add("<td/>\n");
    		str = (widgets == 0 && greyed == 0)? "-" : ("" + greyed);
    		msgs.add("<td class='countNum'>" + str + "</td>\n");	// Greyed
    		msgs.add("<td width='10'/>\n");
    		perc = "-";
    		// This percentage is taken against cropped rather than widgets; exactly 100 shows
    		// "all" and 0 shows "none", so 1 greyed out of 101 crops truncates to 0 and reads
    		// "none".
    		if (cropped > 0) {
    			int percent = (greyed * 100) / cropped;
    			if (percent == 100) {
    				perc = "all";
    			} else if (percent == 0) {
    				perc = "none";
    			} else {
    				perc = "(" + percent + "%)";
    			}
    		}
 			msgs.add("<td class='countPerc'>" + perc + "</td>\n");		// percent
    		msgs.add("<td/>\n");
    		str = (widgets == 0 && annotated == 0)? "-" : ("" + annotated);
    		msgs.add("<td class='countNum'>" + str + "</td>\n");	// Annotated
    		msgs.add("<td width='10'/>\n");
    		perc = "-";
    		if (cropped > 0) {
    			int percent = (annotated * 100) / cropped;
    			if (percent == 100) {
    				perc = "all";
    			} else if (percent == 0) {
    				perc = "none";
    			} else {
    				perc = "(" + percent + "%)";
    			}
    		}
 			msgs.add("<td class='countPerc'>" + perc + "</td>\n");		// percent
    		msgs.add("<td/>\n");
    		// Reference cells stay blank only when both pages and the count are zero.
    		str = (pages == 0 && references == 0)? "" : ("" + references);
    		msgs.add("<td class='countNum'>" + str + "</td>\n");	// References
    		msgs.add("<td/>\n");
    		str = (pages == 0 && croppedReferences == 0)? "" : ("" + croppedReferences);
    		msgs.add("<td class='countNum'>" + str + "</td>\n");	// RefsToCropped
    		msgs.add("<td width=\"20\" nowrap></td>\n");
    		msgs.add("<td nowrap>" + annotList + "</td>\n");		// Annotations
    		msgs.add("</tr>");
    		
    		totalWidgets += widgets;
			totalPages += pages;
			totalCropped += cropped;
			totalGreyed += greyed;
			totalAnnotated += annotated;
			totalReferences += references;
			totalCroppedReferences += croppedReferences;

		msgs.add("<tr><td class='countLine' colspan='22'></td></tr>");
			msgs.add("<tr class='countTotal'>\n");
    		msgs.add("<td>Total</td>\n");					// ProjectName
    		msgs.add("<td/>\n");
    		msgs.add("<td class='countNum'>" + totalPages + "</td>\n");			// Pages
    		msgs.add("<td/>\n");
    		msgs.add("<td class='countNum'>" + totalWidgets + "</td>\n");		// Widgets
    		msgs.add("<td/>\n");
    		msgs.add("<td class='countNum'>" + totalCropped + "</td>\n");		// Cropped
    		msgs.add("<td/>\n");
    		// Footer percentages divide by totalWidgets for all three columns and print a bare "%"
    		// without parentheses, unlike the project row.
    		if (totalWidgets > 0) {
    			int percent = (totalCropped * 100) / totalWidgets;
    			perc = "" + percent + "%";
    		}
 			msgs.add("<td class='countPerc'>" + perc + "</td>\n");		// Percent
    		msgs.add("<td/>\n");
    		msgs.add("<td class='countNum'>" + totalGreyed + "</td>\n");		// Greyed
    		msgs.add("<td/>\n");
    		// perc is reset before each footer percentage, so an empty cell means totalWidgets is
    		// 0.
    		perc = "";
    		if (totalWidgets > 0) {
    			int percent = (totalGreyed * 100) / totalWidgets;
    			perc = "" + percent + "%";
    		}
 			msgs.add("<td class='countPerc'>" + perc + "</td>\n");		// Percent
    		msgs.add("<td/>\n");
    		msgs.add("<td class='countNum'>" + totalAnnotated + "</td>\n");		// Annotated
    		msgs.add("<td/>\n");
    		perc = "";
    		if (totalWidgets > 0) {
    			int percent = (totalAnnotated * 100) / totalWidgets;
    			perc = "" + percent + "%";
    		}
 			msgs.add("<td class='countPerc'>" + perc + "</td>\n");		// Percent
    		msgs.add("<td/>\n");
    		msgs.add("<td class='countNum'>" + totalReferences + "</td>\n");		// Refs
    		msgs.add("<td/>\n");
    		msgs.add("<td class='countNum'>" + totalCroppedReferences + "</td>\n");		// Cropped refs
    		msgs.add("</tr>");
    		
    		
    		
		msgs.add("</table><br>");

		
    	// Update the page.
        uh.setValue(VARIABLE_MESSAGES, msgs);
    }
    
    /**
     * Counts the widget plus every descendant by recursion over child indexes; a leaf returns 1.
     */
    private int countWidgets(WbdWidget widget) {
    	int cnt = 1;
        for (WbdChildIndex index : widget.getChildIndexes()) {
            WbdWidget child = widget.findChildByIndex(index);
            cnt += countWidgets(child);
        }
        return cnt;
    }
    
    /**
     * Counts crop-image controllers in this subtree, including the widget itself; a subtree
     * without any returns 0.
     */
    private int countCroppedWidgets(WbdWidget widget) {
    	int cnt = 0;
        if (widget.getController() instanceof CropImageWidget) {
        	cnt++;
        }
        for (WbdChildIndex index : widget.getChildIndexes()) {
            WbdWidget child = widget.findChildByIndex(index);
            cnt += countCroppedWidgets(child);
        }
        return cnt;
    }
    
    
    /*
	 * Counts how many cropped widgets share an annotation.
	 * Sorts with the most frequent annotation first.
	 */
   private class AnnotationCount implements Comparable<AnnotationCount>
   {
   	/**
   	 * Annotation text shared by the counted crop widgets.
   	 */
   	String annotation;
   	/**
   	 * Starts at 1 because an instance is created for the first occurrence.
   	 */
   	int counter = 1;
   	public AnnotationCount(String annotation) {
   		this.annotation = annotation;
   	}
   	public void increment() {
   		counter++;
   	}
   	public String getAnnotation() {
   		return annotation;
   	}
   	public int getCount() {
   		return counter;
   	}
   	
   	@Override
   	public int compareTo(AnnotationCount o) {
   		// Subtracting this count from the other's gives descending order; counts are small
   		// positive ints, so the difference cannot overflow.
   		return o.counter - this.counter;
   	}
   }

}
