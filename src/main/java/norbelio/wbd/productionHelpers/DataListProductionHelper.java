/*
 * Keeps the shared state and HTML building for snippet-based lists. preFetch asks the subclass's
 * getListContent for rows (maps from field name to text), records whether any came back and builds
 * the optional "more" link. loadDummyListContent fills the same list with 40 copies of a sample
 * record instead. createStaticList lays the rows out as a grid of nested tables, filling each cell
 * from the snippet template, and stores the HTML for getListContent(). getMoreLink adds a trailing
 * row that counts the items the grid left out.
 */
package norbelio.wbd.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.SnippetParamList;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

public abstract class DataListProductionHelper extends WbdProductionHelper {

	/**
	 * Built by createMoreLink; when it is empty, getMoreLink outputs nothing.
	 */
	private String listMoreLink = ""; // for more options
	private static final String DEF_MORETEXT = "More";
	/**
	 * True once preFetch has got at least one row or dummy data has been loaded. createStaticList
	 * does nothing while it is false.
	 */
	protected boolean withContent = false;
	protected String listContent = "";

	public DataListProductionHelper(Properties params) {
		super(params);
	}

	public XData preFetch(UimData ud) throws Exception {

		String snippetFields = WidgetHelper.getDefaultIfEmpty(getParameter("snippetFields"), "");
		// The rows are fetched first because withContent below and later calls to getMoreLink read
		// the list's size.
		arrListContent = getListContent(ud, snippetFields);
		createMoreLink(ud, WidgetHelper.getDefaultIfEmpty(getParameter("moreLink"),""), WidgetHelper.getDefaultIfEmpty(getParameter("moreLinkParam"),""));
		withContent = (arrListContent.size() > 0);
		return(null);
	}

	public void createMoreLink(UimData ud, String moreLink, String moreLinkParam) throws WbdException {
		listMoreLink = "";

		// "#noLink" is kept as it is. Otherwise, for a moreLink with no param the result is the
		// navpoint URL plus "?q=" and the current navpoint id. A non-empty moreLinkParam is
		// appended in place of "?q=", and with only a param the link is just that param.
		if(moreLink.equals("#noLink")) {
			listMoreLink = moreLink;
		} else {
			if(moreLink.length() > 0)
				listMoreLink += RoutingUIM.navpointUrl(ud,moreLink,AutomaticUrlParametersMode.INSERT_AUTOMATIC_URL_PARAMETERS_NOW);

			if(moreLinkParam.length() > 0)
				listMoreLink += moreLinkParam;
			else if(listMoreLink.length() > 0)
				listMoreLink += "?q=" + WbdSession.getNavpointId(ud.getCredentials());
		}

	}

	public String getMoreLink(String header, String snippetName, int rowCnt, int colCnt) {
		if(listMoreLink.length() > 0) {
			String otherAtrb = "";
			// A "pdpLink" link that also names Rebate, Accessories or EnhancedProducts becomes an
			// in-page anchor with an onclick that focuses the matching tab. The stored link is
			// overwritten, so later calls use the anchor and add no onclick.
			if(listMoreLink.indexOf("pdpLink") >= 0) {
				if(listMoreLink.indexOf("Rebate") >= 0) {
					otherAtrb = WidgetHtmlHelper.createHtmlAtrbFormat("onclick", "focusOnTab('pdpRebates')");
					listMoreLink = "#pdpRebates";
				} else if(listMoreLink.indexOf("Accessories") >= 0) {
					otherAtrb = WidgetHtmlHelper.createHtmlAtrbFormat("onclick", "focusOnTab('pdpAccessories')");
					listMoreLink = "#pdpAccessories";
				} else if(listMoreLink.indexOf("EnhancedProducts") >= 0) {
					otherAtrb = WidgetHtmlHelper.createHtmlAtrbFormat("onclick", "focusOnTab('pdpEnhancedProducts')");
					listMoreLink = "#pdpEnhancedProducts";
				}
			}

			// Example: 2 rows of 3 columns show 6 items, so 10 fetched rows give "4 More "
			// followed by the header. With 6 or fewer rows the method returns an empty string.
			int totalProd = rowCnt * colCnt;
			int totalSize = arrListContent.size();

			if(totalSize > totalProd) {
				totalProd = totalSize - totalProd;
				StringBuilder bufMoreLink = new StringBuilder();
				bufMoreLink.append(WidgetHtmlHelper.getTRStart());
				bufMoreLink.append(WidgetHtmlHelper.getTDStart(snippetName + " wt", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("align","right") + " " + WidgetHtmlHelper.createHtmlAtrbFormat("width","100%")));
				bufMoreLink.append(WidgetHtmlHelper.getDivStart("moreLink wt"));
				bufMoreLink.append(WidgetHtmlHelper.getHLinkStart(listMoreLink, "", "", otherAtrb));
				bufMoreLink.append(totalProd).append(" ").append(DEF_MORETEXT).append(" ").append(header);
				bufMoreLink.append(WidgetHtmlHelper.getHLinkEnd());
				bufMoreLink.append(WidgetHtmlHelper.getDivEnd());
				bufMoreLink.append(WidgetHtmlHelper.getTDEnd());
				bufMoreLink.append(WidgetHtmlHelper.getTREnd());

				return bufMoreLink.toString();
			}
		}

		return "";
	}

	// creates list content using snippet template
	public void createStaticList(UimData ud, String snippetContent, String snippetFields, String rows, String columns, String frameName, String rowAlign) throws WbdException {

		if(withContent)
			listContent = processStaticList(ud, snippetContent, snippetFields, rows, columns, frameName, arrListContent, rowAlign);
	}

	// creates list content using snippet template
	protected String processStaticList(UimData ud, String snippetContent, String snippetFields, String rows, String columns, String frameName, ArrayList<HashMap<String, String>> arrListData, String rowAlign) throws WbdException {
		try {
			// Example: with columns "3", rows "2" and 8 items, three cells go into each inner
			// table. A _vsep row goes between the two grid rows when frameName is set. After the
			// sixth item rowCtr reaches 2 and the loop stops, so the last two items are not
			// rendered.
			int columnCnt = WidgetHelper.convertToInt(columns);
			int rowCnt = WidgetHelper.convertToInt(rows);

			int colCtr = 0;
			int rowCtr = 0;
			StringBuffer bufContent = new StringBuffer();
			SnippetParamList snippetParamList;
			Iterator<HashMap<String, String>> itListContent = arrListData.iterator();

			while(itListContent.hasNext()) {

				// Each grid row opens an outer row and cell holding an inner table. Later cells in
				// the same row get an _hsep cell before them when frameName is non-empty.
				if(colCtr == 0) {
					bufContent.append(WidgetHtmlHelper.getTRStart() + WidgetHtmlHelper.getTDStart("", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", rowAlign) + " " + WidgetHtmlHelper.createHtmlAtrbFormat("valign","top")) + WidgetHtmlHelper.getTableStart() + WidgetHtmlHelper.getTRStart());
				} else if(frameName.length() > 0)
					bufContent.append(WidgetHtmlHelper.getTableData(frameName + "_hsep", "", WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true")));

				bufContent.append(WidgetHtmlHelper.getTDStart("", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("valign","top")));

				snippetParamList = new SnippetParamList();
				HashMap<String, String> hmListFields = itListContent.next();
				StringTokenizer stSnippetFields = new StringTokenizer(snippetFields, ",");
				while(stSnippetFields.hasMoreTokens()) {
					String field = stSnippetFields.nextToken().trim();
					if(field.length() > 0) {
						// "webAppPrefix" always takes the application prefix instead of a row
						// value, and fields missing from the row become empty strings.
						if(field.equals("webAppPrefix")) {
							snippetParamList.add(new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true));
						} else {
							snippetParamList.add(new SnippetParam(field, WidgetHelper.getDefaultIfEmpty(hmListFields.get(field), ""), true));
						}
					}
				}

				bufContent.append(WidgetHelper.replaceParameters(snippetContent, snippetParamList));
				bufContent.append(WidgetHtmlHelper.getTDEnd());
				colCtr++;
				if(colCtr == columnCnt) {
					bufContent.append(WidgetHtmlHelper.getTREnd() + WidgetHtmlHelper.getTableEnd() + WidgetHtmlHelper.getTDEnd() + WidgetHtmlHelper.getTREnd());
					colCtr = 0;
					rowCtr++;
					// A row count of zero or less never equals rowCtr, so then no row limit
					// applies.
					if(rowCtr == rowCnt)
						break;
					else if(frameName.length() > 0)
						bufContent.append(WidgetHtmlHelper.getTRStart() + WidgetHtmlHelper.getTableData(frameName+"_vsep", "", WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true")) + WidgetHtmlHelper.getTREnd());
				}
			}
			// Closes a partly filled last row; for example, 4 items in 3 columns leave colCtr at
			// 1.
			if(colCtr != 0)
				bufContent.append(WidgetHtmlHelper.getTREnd() + WidgetHtmlHelper.getTableEnd() + WidgetHtmlHelper.getTDEnd() + WidgetHtmlHelper.getTREnd());

			return bufContent.toString();
		} catch(Exception ex) {
			throw new WbdException("Error encountered on getting list content: (" + ex.toString() + ")");
		}
	}

	// will replace the field names with scriptlet tags to access list content
	public static String replaceFieldsWithMapping(UimData ud, String snippetFields, String snippetContent) {

		SnippetParamList snippetParamList = new SnippetParamList();
		// Unlike processStaticList, empty names are not skipped. Each name becomes a JSP
		// expression that reads that key from snippetVar_Fields when the page runs, so the page
		// must supply that map.
		StringTokenizer stFields = new StringTokenizer(snippetFields, ",");

		while(stFields.hasMoreTokens()) {
			String name = stFields.nextToken().trim();
			if(name.equals("webAppPrefix")) {
				snippetParamList.add(new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true));
			} else {
				snippetParamList.add(new SnippetParam(name, "<%=snippetVar_Fields.get(\"" + name + "\")%>", true));
			}
		}
		return (WidgetHelper.replaceParameters(snippetContent, snippetParamList));
	}

	public boolean withListContent() {
		return withContent;
	}

	public String getListContent() {
		return listContent;
	}

	/**
	 * This is set by preFetch and loadDummyListContent, and is replaced group by group in the
	 * grouping subclass.
	 */
	protected ArrayList<HashMap<String, String>> arrListContent;
	public ArrayList<HashMap<String, String>> getListFields() {
		return arrListContent;
	}

	public abstract ArrayList<HashMap<String, String>> getListContent(UimData ud, String snippetFields) throws WbdException;

	public void loadDummyListContent(String snippetPath) throws WbdException, XDataException {
		// get dummy data from file
		String dummyData = WidgetHelper.loadFileContent(snippetPath + "dummyData.xml");

		XData data = new XData(dummyData);
		data.checkParsed();
		arrListContent = new ArrayList<HashMap<String, String>>();
		int ctr = 1;
		// Each of the 40 passes reruns the query on the one parsed record, giving 40 separate maps
		// with the same content.
		while(ctr <= 40) {
			HashMap<String, String> hmListFields = new HashMap<String, String>();
			XNodes elements = data.getNodes("./*");
			while(elements.next()) {
				String name = elements.getCurrentTagName();
				String value = elements.getText(".").trim();
				if(name.indexOf("imagePath") == 0)
					value = WbdCache.getWebappPrefix() + value;
				hmListFields.put(name, value);
			}
			arrListContent.add(hmListFields);
			ctr++;
		}
		// Set without any check, so createStaticList renders the dummy rows even when the file
		// held no elements.
		withContent = true;
	}
}
