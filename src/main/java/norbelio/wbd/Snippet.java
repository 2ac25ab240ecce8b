package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This represents a code snippet loaded from a widget's template file, to be
 * inserted in the HTML stream once includes, URLs and parameters have been
 * substituted.
 */
public class Snippet {
	static Logger logger = LoggerFactory.getLogger(Snippet.class);
	
	// Used to include another snippet.
	private static final String INC_PREFIX = "%%INC(";		// %%INC(aaa)%% is replaced by the contents of snippet aaa.
	private static final String INC_SUFFIX = ")%%";
	
	// Used to insert a URL.
	private static final String URL_PREFIX = "%%URL(";	// %%URL(aaa)%% is replaced by the URL for aaa.
	private static final String URL_SUFFIX = ")%%";

	private static final String INCOMPLETE_MARKER_STR = "%%INCOMPLETE_MARKER%%";

	private String content;
	private WbdWidget widgetInstance;				// The widget instance the content belongs to
	private String templateName;
	private WbdWidget primitiveWidgetInstance;
	private SnippetLocation location;					// Theme, layout-widget or primitive
	public enum SnippetLocation {
		PRIMITIVE_WIDGET,
		THEMEABLE, 
		LAYOUT_WIDGET
	}

	/**
	 * A snippet with the code taken from a miscellaneous file
	 */
	@Deprecated
	public Snippet(WbdGenerator generator, WbdWidget instance, String templateName) throws WbdException {
		// This constructor always loads from the THEMEABLE location, whatever the widget.
		this.location = SnippetLocation.THEMEABLE;
		widgetInstance = instance;
		primitiveWidgetInstance = instance.findPrimitiveWidget(generator);
		this.templateName = templateName;
		content = loadSnippetContent(generator, instance, location, templateName);
	}

	/**
	 * A snippet with the code taken from a miscellaneous file
	 */
	public Snippet(
			WbdGenerator generator, 
			WbdWidget instance, 
			SnippetLocation location, 
			String templateName) 
	throws WbdException {
		this.location = location;
		widgetInstance = instance;
		primitiveWidgetInstance = instance.findPrimitiveWidget(generator);
		this.templateName = templateName;
		content = loadSnippetContent(generator, instance, location, templateName);
	}

	/**
	 * Return true if a snippet exists in the primitive widget's location.
	 */
	public static boolean snippetExists(WbdGenerator generator, WbdWidget instance, String templateName) throws WbdException {
		return snippetExists(generator, instance, SnippetLocation.PRIMITIVE_WIDGET, templateName);
	}
	public static boolean snippetExists(WbdGenerator generator, WbdWidget instance, SnippetLocation location, String templateName) throws WbdException {
		// Only the file's existence is checked; its content is not loaded or read.
		String template = instance.miscellaneousFilePath(generator, location, templateName);
		File file = new File(template);
		return file.exists();
	}

	/**
	 * Load a template, and if it has marked sections, keep only the content of those sections.
	 */
	private String loadSnippetContent(WbdGenerator generator, WbdWidget instance, SnippetLocation location, String templateName) throws WbdException {
		String content = instance.loadMiscellaneousFile(generator, location, templateName);

		// Strip out any marked sections.
		// If there are no marked sections the result is empty.
		String stripped = stripOutMarkedSections(content, "");
		// A file whose marked sections are all empty also gives "" here, and so is returned whole.
		if (stripped.equals("")) {
			// Return the entire file as the content
			return content;
		}

		// Return the stripped string.
		return stripped;
	}
	
	
	/**
	 * Return the content of the marked sections within the given content.
	 * 
	 * @param content
	 * @param sectionName
	 * @return
	 */
	public static String stripOutMarkedSections(String content, String sectionName) {
		// Keeps only the text between <!--START name--> and <!--END name--> pairs and drops text
		// outside them. For example, "a<!--START-->b<!--END-->c<!--START-->d<!--END-->e" gives
		// "bd". A start with no end keeps everything after it. Unnamed markers never match named
		// ones, because the name sits before the -->.
		String startComment = startSectionComment(sectionName);
		String endComment = endSectionComment(sectionName);
		StringBuffer newContent = new StringBuffer();
		String s = content;
		while (true) {
			// Look for an occurence of the start markers
			int pos = s.indexOf(startComment);
			if (pos < 0) {
				// No more start markers. Anything outside the marked sections is dropped.
				return newContent.toString();
			}
			s = s.substring(pos + startComment.length());
			
			// Look for a corresponding end marker
			pos = s.indexOf(endComment);
			if (pos >= 0) {
				// There's a corresponding end marker, so add the content
				// between these markers to the output.
				newContent.append(s.substring(0, pos));
				s = s.substring(pos + endComment.length());
				
				// And look for more section markers in the section that's 
				// past the end marker.
				continue;
			}
			
			// THere is no end marker. Add the rest of the file to the output, and stop.
			newContent.append(s);
			return newContent.toString();
		}
	}
	
	/**
	 * Return a "start of section" comment, to be used to mark a section of a 
	 * multi-section snippet file as a specific kind of content
	 * 
	 * @return
	 */
	public static String startSectionComment(String sectionName) {
		// null and "" both give the unnamed marker <!--START-->, while "head" gives <!--START
		// head-->.
		if (sectionName == null) {
			sectionName = "";
		} else if (!sectionName.equals("")) {
			sectionName = " " + sectionName;
		}
		return "<" + "!--START" + sectionName + "-->";
	}
	
	/**
	 * Return a "end of section" comment, as used with startSectionComment().
	 */
	public static String endSectionComment(String sectionName) {
		if (sectionName == null) {
			sectionName = "";
		} else if (!sectionName.equals("")) {
			sectionName = " " + sectionName;
		}
		return "<" + "!--END" + sectionName + "-->";
	}
	
	
	/**
	 * Scan the content and substitute inline templates for %%INC(templateName)%%
	 * @throws WbdException 
	 */
	public void substituteIncludes(WbdGenerator generator) throws WbdException {
		content = substituteIncludes(generator, widgetInstance, location, content);
	}
	private String substituteIncludes(WbdGenerator generator, WbdWidget instance, SnippetLocation location, String content) throws WbdException {
		
		// Find the first %%INC(templateName)%% construct, if there is one
		String templateName;
		// Only the text after the include is searched again. Included content goes in as loaded,
		// so an %%INC(...)%% inside it is left in place. Includes come from this snippet's widget
		// and location, and are cut to their marked sections when they have any.
		int pos = content.indexOf(INC_PREFIX);
		if (pos >= 0) {
			// Found an INC
			String before = content.substring(0, pos);
			String tmp = content.substring(pos + INC_PREFIX.length());
			pos = tmp.indexOf(INC_SUFFIX);
			// An opening %%INC( with no closing )%% is an error, not literal text.
			if (pos < 0) {
				throw new WbdException("Unmatched " + INC_PREFIX);
			}
			// Get the template name and rest of string
			templateName = tmp.substring(0, pos);
			String after = tmp.substring(pos + INC_SUFFIX.length());
			
			// Insert the included snippet, then process the rest of the string.
			content = 
				before 
				+ loadSnippetContent(generator, instance, location, templateName)
				+ substituteIncludes(generator, instance, location, after);
		}
		
		return content;
	}

	
	/**
	 * Replace the %%<parameterName>%% constructs with their replacements
	 * 
	 * @param generator
	 * @param params
	 * @throws WbdException 
	 */
	public void replaceParameters(WbdGenerator generator, SnippetParamList params) throws WbdException {
		content = replaceParametersInString(content, params);
	}
	
	
	/**
	 * Substitute parameters in a String
	 * @param string
	 * @param paramList
	 * @return
	 * @throws WbdException 
	 */
	static public String replaceParametersInString(String string, SnippetParamList paramList) throws WbdException {
		// Expands the earliest %%name%% of any listed parameter, then recurses on the text after
		// it. Inserted values are never rescanned. A %%...%% with no matching parameter is left as
		// it is.
		int bestPos = Integer.MAX_VALUE;
		SnippetParam bestParam = null;
		for (SnippetParam param : paramList.params()) {
			String name = param.getName();
			String pattern = "%%" + name + "%%";
			int pos = string.indexOf(pattern);
			// A match replaces the current best only if it is strictly earlier. On a tie,
			// including duplicate names, the parameter earlier in the list wins.
			if (bestPos >= 0 && (pos < 0 || pos >= bestPos)) {
				// Keep the earliest match found so far.
				continue;
			}
			
			bestPos = pos;
			bestParam = param;
		}
		if (bestParam != null) {
			// Expand the one we've found
			String part1 = string.substring(0, bestPos);
			// Skip the name plus its four delimiter characters: for name "id" found at 10, the
			// rest starts at 16.
			String part2 = string.substring(bestPos + bestParam.getName().length() + 4);
			String value = bestParam.getValue();
			if (value == null) {
				throw new WbdException("Snippet parameter " + bestParam.getName() + " has a null value");
			}
			// Flagged values go in verbatim; all others pass through XData.htmlString.
			if (!bestParam.containsHtmlTags()) {
				// Make the value HTML friendly
				value = XData.htmlString(value);
			}
			string = part1 + value + replaceParametersInString(part2,paramList);
		}
		
		return string;
	}
	
	
	/**
	 * Scan the content and substitute URLs
	 * @throws WbdException 
	 */
	public void replaceUrls(WbdGenerator generator, String descriptionForReportingErrors) throws WbdException {
		content = replaceUrlsInString(generator, content, descriptionForReportingErrors);		
	}
	static public String replaceUrlsInString(WbdGenerator generator, String string, String whoNeedsIt) throws WbdException {
		int pos;
		
		// Substitute URLs of the form %%URL(xxx)%%
		pos = string.indexOf(URL_PREFIX);
		if (pos < 0) {
			return string;
		}

		// Get the part before the first occurence of the code.
		String before = string.substring(0, pos);
		String tmp = string.substring(pos + URL_PREFIX.length());
		pos = tmp.indexOf(URL_SUFFIX);
		String finalUrl;
		// As with includes, an opening %%URL( with no closing )%% is an error.
		if (pos < 0) {
			throw new WbdException("Unmatched " + URL_PREFIX + " in snippet: " + whoNeedsIt);
		}
		
		// Parse the URL
		String relativePath = tmp.substring(0, pos);
		finalUrl = null;
		// These paths are appended to the webapp path without asset lookup, so they never fall
		// back to '#'.
		if (relativePath.startsWith("servlet/")) {
			finalUrl = generator.getWebappPath() + relativePath;
		} else if (relativePath.startsWith("n/")) {
			finalUrl = generator.getWebappPath() + relativePath;	// /root/n/xxxx
		} else if (relativePath.startsWith("c/")) {
			finalUrl = generator.getWebappPath() + relativePath;	// /root/c/xxxx
		} else if (relativePath.startsWith("p/")) {
			finalUrl = generator.getWebappPath() + relativePath;	// /root/p/xxxx
		} else if (relativePath.equals("s")) {
			finalUrl = generator.getWebappPath() + relativePath;	// /root/s
		} else {
			// Any other path is resolved as an asset. An unknown one logs a warning and becomes
			// '#' rather than stopping generation.
			finalUrl = generator.finalUrlForAsset(relativePath, null, true);
			if (finalUrl == null) {
				String error = "Unknown url (" + relativePath + ") in snippet: "+whoNeedsIt;
				logger.warn(error);
				finalUrl = "#";
			}
		}
		
		// Get the part after the first occurence of the code, then call recursively
		// to substitute in the rest of the file, if there is more.
		String after = tmp.substring(pos + URL_SUFFIX.length());
		// The resolved URL is not rescanned, only the text after )%%.
		return before + finalUrl
			+ replaceUrlsInString(generator, after, whoNeedsIt);
	}

	/**
	 * 
	 * @return
	 */
	public String getTemplateName() {
		return templateName;
	}
		
	
	/**
	 * Scan the content and replace %%name%% parameters with page variables
	 * @throws WbdException 
	 */
	public void replaceParametersWithVariables(WbdGenerator generator) throws WbdException {
		content = replaceParametersWithVariables(generator, content);
	}
	
	/**
	 * Special markers, which are substituted in place, cease to be special.
	 */
	public void replaceSpecialMarkers() {
		// If not a production system, incomplete markers are shown
		// as a visible flag.
		String incompleteMarker = "";
		// If the production check fails the marker stays empty, so markers are removed as on a
		// production system.
		try {
			if (!WbdCache.isProduction()) {
				incompleteMarker = "<span class=\"wIncMkr\">!</span>";
			}
		} catch (DinaaException e) {
			// Ignore errors
		}
		
		// Substitute in any incomplete markers
		String str = content;
		// Replaces every occurrence. The replacement never contains the marker text, so the loop
		// ends.
		while (true) {
			int pos = str.indexOf(INCOMPLETE_MARKER_STR);
			if (pos < 0) {
				break;
			}
			str = str.substring(0, pos) + incompleteMarker + str.substring(pos + INCOMPLETE_MARKER_STR.length());
		}
		content = str;
	}
	
	/**
	 * Replace the %%<parameterName>%% constructs with JSP expressions
	 * referencing the corresponding snippetVar_ variable set in the page.
	 * 
	 * @throws WbdException 
	 */
	private String replaceParametersWithVariables(WbdGenerator generator, String content) throws WbdException {

		// Substitute parameters in the form %%xxxx%%
		int pos = content.indexOf("%%");
		// Every %%...%% pair becomes a JSP expression: "%%title%%" gives <%=snippetVar_title%>. A
		// lone %% throws. The name between the markers is used as it stands, even when empty.
		if (pos >= 0) {
			// Get the part before the first occurence of the code.
			String before = content.substring(0, pos);
			String tmp = content.substring(pos + 2);
			pos = tmp.indexOf("%%");
			if (pos < 0) {
				throw new WbdException("Unmatched %% in template.");
			}
			String name = tmp.substring(0, pos);
			String after = tmp.substring(pos + 2);
			
			// Get the part after the first occurence of the code, then call recursively
			// to substitute in the rest of the file, if there is more.
			content =  before + "<%=snippetVar_" + name + "%" + ">"
				+ replaceParametersWithVariables(generator, after);
		}

		return content;
	}


	/**
	 * Get the content of the snippet
	 * @return
	 */
	public String getContent() {
		return content;
	}
	

	/**
	 * Replace each occurence of "%%parameter%%" with the given value.
	 * @param parameter
	 * @param value
	 */
	public void replaceSpecificParameter(String parameter, String value) {
		content =  replaceSpecificParameterInString(content, parameter, value);
	}

	/**
	 * Substitute a single parameter in a String
	 * @param string
	 * @param parameter
	 * @param value
	 * @return
	 */
	public static String replaceSpecificParameterInString(String string, String parameter, String value) {
		// The value goes in verbatim, without HTML escaping, and is not rescanned, so a value
		// containing the pattern cannot loop.
		String pattern = "%%" + parameter + "%%";
		StringBuffer newContent = new StringBuffer();
		String s = string;
		while (true) {
			int pos = s.indexOf(pattern);
			if (pos < 0) {
				// No more occurences of the pattern. Add the remaining bit of the 
				// input string to the output, and return it.
				newContent.append(s);
				return newContent.toString();
			}
			
			// Add the stuff before this occurence of the 'pattern' to the output,
			// then get ready to look for another instance.
			String before = s.substring(0, pos);
			String after = s.substring(pos + pattern.length());
			newContent.append(before);
			newContent.append(value);
			s = after;
		}
	}
	

	/**
	 * Substitute the proper values into the snippet, and add it to the given RenderHelper
	 * @param generator
	 * @param instance  Widget the snippet belongs to
	 * @param rh
	 * @param templateName
	 * @param params
	 */
	public void renderForStaticPage(WbdGenerator generator, WbdWidget instance, WbdRenderHelper rh, String templateName, SnippetParamList params) throws WbdException {
		// Includes go first so included text also gets the URL, marker and parameter passes.
		substituteIncludes(generator);
		String descriptionForReportingErrors = instance.findPrimitiveWidget(generator).fullPath()+"/"+templateName;
		replaceUrls(generator, descriptionForReportingErrors);
		replaceSpecialMarkers();
		// Parameters go last, so an inserted value is never scanned for %%URL(...)%% or marker
		// constructs.
		replaceParameters(generator, params);
		rh.append(getContent());
	}
	
	/**
	 * Substitute variables for the parameters in the snippet, and add it to the given RenderHelper
	 * @param generator
	 * @param instance  Widget the snippet belongs to
	 * @param rh
	 * @param templateName
	 */
	public void renderForProduction(WbdGenerator generator, WbdWidget instance, WbdRenderHelper rh, String templateName) throws WbdException {
		// Includes go first so included text also gets the URL, marker and variable passes.
		substituteIncludes(generator);
		String descriptionForReportingErrors = instance.findPrimitiveWidget(generator).fullPath()+"/"+templateName;
		replaceUrls(generator, descriptionForReportingErrors);
		replaceSpecialMarkers();
		// Must follow the includes, URLs and markers. This step turns every remaining %%...%% pair
		// into a page variable, so an unprocessed %%INCOMPLETE_MARKER%% would become
		// snippetVar_INCOMPLETE_MARKER.
		replaceParametersWithVariables(generator);
		rh.append(getContent());
	}
	public String toString () {
		// Describes the snippet by the primitive widget found at construction time.
		String desc =
			primitiveWidgetInstance.fullPath() 
			+ "->" + templateName;
		return desc;
	}

}
