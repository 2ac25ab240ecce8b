package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import norbelio.misc.ServletUiModule;

/**
 * UIM to assist with the autocompleter for selecting a widget.
 */
public class WidgetAutocompleterSupportUIM extends ServletUiModule 
{
	private static final long serialVersionUID = -8671294515323078768L;

	public WidgetAutocompleterSupportUIM() throws UiModuleException 
	{
	}


	/**
	 * 
	 * @param req
	 * @param res
	 * @param uh
	 * @return null, the response is written directly.
	 */
	public UimResult appServletCode(
			HttpServletRequest req, 
			HttpServletResponse res, 
			UimHelper uh)
					throws ServletException, IOException, DinaaException 
	{
		// Dispatch to the internal function
		return listWidgets(uh);
	}

	/**
	 * Write an HTML list of the widgets in a project whose path contains the filter.
	 * 
	 * @param uh
	 * @return
	 * @throws IOException
	 * @throws DinaaException 
	 */
	private UimResult listWidgets(UimHelper uh) throws IOException, DinaaException 
	{
		WbdVersionSelector vs = new VersionSelector_latest();
		String projectName = uh.getRequestValue("projectName");
		String filter = uh.getRequestValue("filter"); 
		// Both the filter and each path are lower-cased, so matching ignores case.
		filter = filter.toLowerCase();
		
		WbdLibrary project = WbdCache.getProject(projectName);
		// At most 25 matching widgets are listed.
		int max = 25;
		
		PrintWriter pw = uh.getResponse().getWriter();
		pw.println("<ul>");
		int cnt = 0;
		// Since widgets arrive in alphabetic order, the list holds the alphabetically first
		// matches.
		for (WbdWidget widget: project.getWidgetsInAlphabeticOrder(vs, true)) {
			
			// Ignore case for comparisons
			String path = widget.fullPath().toLowerCase();

			if (path.indexOf(filter) >= 0) {
				pw.println("<li>" + widget.fullPath() + "</li>");
				cnt++;
			}
			// Checked after every widget, so the loop stops as soon as the 25th match is written.
			if (cnt >= max) {
				break;
			}
		}
		if (cnt == 0) {
			pw.println("<li>Not Found</li>");
		}
		pw.println("</ul>");
		
		
		// Returns null because the response has already been written directly.
		return null;
	}

	
	
	
	
	
	
	
	
}
