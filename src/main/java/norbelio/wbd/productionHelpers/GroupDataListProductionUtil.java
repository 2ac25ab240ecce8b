/*
 * Splits a list of field maps into groups keyed by one field's value and renders each group's
 * header as HTML table rows. createDataGrouping must run first: it fills a map from group name to
 * rows and an iterator over the names in first-seen order. Each getDataGroup call then takes the
 * next group and sets the flag that withGroupData reads. createListGrouping fills a header snippet
 * from a group's first row and places it between the supplied top and bottom HTML.
 */
package norbelio.wbd.productionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import norbelio.wbd.SnippetParam;
import norbelio.wbd.SnippetParamList;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

public class GroupDataListProductionUtil {

	
	/**
	 * Sentinel group name, used both when no grouping field is given and for rows whose grouping
	 * value is empty.
	 */
	private static final String DEF_GROUPTEXT ="No Grouping";
	private HashMap<String,ArrayList<HashMap<String, String>>> hmDataGroup; 
	private Iterator<String> itGroup;
	private boolean withGroupData;
	
	
	/**
	 * Creates the data group
	 * 
	 * @param groupingField
	 * @param arrDataContent
	 */
	public void createDataGrouping(String groupingField, ArrayList<HashMap<String, String>> arrDataContent) {			
		
		groupingField = WidgetHelper.getDefaultIfEmpty(groupingField, DEF_GROUPTEXT);
		
		// Holds the group names in first-seen order, because the HashMap keeps none; rows grouped
		// by values A, B, A and empty give groups A (2 rows), B, then No Grouping.
		ArrayList<String> arrGoupName = new ArrayList<String>();
		hmDataGroup = new HashMap<String, ArrayList<HashMap<String,String>>>();		
		// Without a grouping field the caller's whole list becomes the single group, as the same
		// list object.
		if(groupingField.equals(DEF_GROUPTEXT)) {
			hmDataGroup.put(DEF_GROUPTEXT, arrDataContent);
			arrGoupName.add(DEF_GROUPTEXT);
		} else {		
			
			Iterator<HashMap<String, String>> itListContent = arrDataContent.iterator();
			while(itListContent.hasNext()) {
				HashMap<String, String> hmListFields = itListContent.next();
				String group = WidgetHelper.getDefaultIfEmpty(hmListFields.get(groupingField),DEF_GROUPTEXT);
				
				ArrayList<HashMap<String, String>> arrDataGroup = null;
				if(arrGoupName.contains(group)) {
					arrDataGroup = hmDataGroup.get(group);
				} else {
					arrDataGroup = new ArrayList<HashMap<String,String>>();
					arrGoupName.add(group);
				}
				arrDataGroup.add(hmListFields);				
				hmDataGroup.put(group, arrDataGroup);
			}
		}					
		// Calling createDataGrouping again replaces the groups and restarts iteration from the
		// first name.
		itGroup = arrGoupName.iterator();
	}
	
	
	/**
	 * Retrieves the data content associated with the next group name
	 * 
	 * @return the group's data content, or null when no groups remain
	 */
	public ArrayList<HashMap<String, String>> getDataGroup() {
	
		ArrayList<HashMap<String, String>> arrListContent= null;
		// Returns null before any grouping or once all groups are used; withGroupData then keeps
		// its previous value.
		if(itGroup != null && itGroup.hasNext()) {			
			String curGroupName = itGroup.next();
			arrListContent = hmDataGroup.get(curGroupName);
			// An empty group can only arise in the no-grouping case with an empty input list.
			withGroupData = (arrListContent.size() > 0); 
		}
		return arrListContent;		
	}
	
	
	public boolean withGroupData() {		
		return withGroupData;
	}
	
	
	/**
	 * Creates the data list for the grouping
	 * 
	 * @param arrListContent
	 * @param groupSnipCont
	 * @param groupSnipFlds
	 * @param topListData
	 * @param bottomListData
	 * @return
	 */
	public String createListGrouping(ArrayList<HashMap<String, String>> arrListContent, 
			String groupSnipCont, String groupSnipFlds, String topListData, String bottomListData) {
		
		StringBuffer bufContent = new StringBuffer();		
		
		// Opens an outer row and cell, inserts topListData, then opens an inner row and cell that
		// will hold the group header.
		bufContent.append(
				WidgetHtmlHelper.getTRStart() +
				WidgetHtmlHelper.getTDStart("","","",
						WidgetHtmlHelper.createHtmlAtrbFormat("align", "center")+" "+ 
						WidgetHtmlHelper.createHtmlAtrbFormat("valign", "top")) + 
						topListData +										
				WidgetHtmlHelper.getTRStart() +
				WidgetHtmlHelper.getTDStart("","","",
						WidgetHtmlHelper.createHtmlAtrbFormat("align", "center")+" "+ 
						WidgetHtmlHelper.createHtmlAtrbFormat("valign", "top")));
						
		if(groupSnipCont.length() > 0) {
			
			// Snippet values come from the group's first row, so the list must not be empty here
			// or get(0) throws.
			HashMap<String, String> hmListFields = arrListContent.get(0);
			SnippetParamList groupSnipParamList = new SnippetParamList();
			
			// Field names are comma-separated and trimmed, and blanks are skipped; webAppPrefix
			// takes the cache's prefix, and any other field missing from the row becomes an empty
			// string.
			StringTokenizer stSnippetFields = new StringTokenizer(groupSnipFlds, ",");
			while(stSnippetFields.hasMoreTokens()) {				
				String field = stSnippetFields.nextToken().trim();				
				if(field.length() > 0) {
					if(field.equals("webAppPrefix")) {
						groupSnipParamList.add(new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true));
					} else {
						groupSnipParamList.add(new SnippetParam(field, WidgetHelper.getDefaultIfEmpty(hmListFields.get(field),""), true));
					}
				}
			}			
			bufContent.append(WidgetHelper.replaceParameters(groupSnipCont, groupSnipParamList));			
		} else {
			// Without a group snippet a visible placeholder message is rendered instead.
			bufContent.append(
					WidgetHtmlHelper.getDivStart("wt12 wcGray1")+
					WidgetHtmlHelper.getBoldText("Please add a group snippet!!!")+
					WidgetHtmlHelper.getDivEnd());
		}								
		// The inner cell and row close before bottomListData, and the outer cell and row close
		// after it.
		bufContent.append(
				WidgetHtmlHelper.getTDEnd() +		
				WidgetHtmlHelper.getTREnd() +
				bottomListData +
				WidgetHtmlHelper.getTDEnd() +
				WidgetHtmlHelper.getTREnd());
								
		return bufContent.toString();
	}
	
	
	/**
	 * A table row holding only a line break, placed between rendered groups.
	 */
	public String getListSeparator() {
		return WidgetHtmlHelper.getTRStart()+WidgetHtmlHelper.getTDStart()+WidgetHtmlHelper.getBr()+WidgetHtmlHelper.getTDEnd()+WidgetHtmlHelper.getTREnd();
	}
}
