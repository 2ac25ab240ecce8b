/*
 * Adds grouping to the database-backed list. The rows loaded by preFetch are split by the
 * "groupingField" parameter, and each group is rendered as its own snippet grid. createStaticList
 * renders every group in one pass, with a heading block before each group and a separator after
 * it. Callers can instead call createDataGrouping and then loop on hasDataGroup, which swaps
 * arrListContent to the current group on each pass. The grouping state lives in the utility
 * instance, so the grouping must be created before any group is read.
 */
package norbelio.wbd.productionHelpers;

import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import norbelio.wbd.WbdException;
import norbelio.wbd.WidgetHelper;

public class DBGroupDataListProductionHelper extends DBDataListProductionHelper {

	private GroupDataListProductionUtil groupDataListUtil = new GroupDataListProductionUtil();

	public DBGroupDataListProductionHelper(Properties params) {
		super(params);
	}

	public void createStaticList(UimData ud, String snippetContent, String snippetFields, String rows, String columns, String frameName, String rowAlign) throws WbdException {
		try {
			if(withContent) {
				String groupSnipFlds = WidgetHelper.getDefaultIfEmpty(getParameter("groupSnipFlds"), "");
				String groupSnipCont = WidgetHelper.getDefaultIfEmpty(getParameter("groupSnipCont"), "");
				String topListData = WidgetHelper.getDefaultIfEmpty(getParameter("topListData"), "");
				String bottomListData = WidgetHelper.getDefaultIfEmpty(getParameter("bottomListData"), "");

				groupDataListUtil.createDataGrouping(getParameter("groupingField"), arrListContent);
				StringBuffer bufContent = new StringBuffer();
				// Each group is rendered in turn; arrListContent keeps the whole list, so
				// getListFields and getMoreLink still see every row after this call.
				ArrayList<HashMap<String, String>> group;
				// Groups are taken until getDataGroup returns null. A group for which
				// withGroupData returns false adds nothing to the output.
				while((group = groupDataListUtil.getDataGroup()) != null) {
					if(groupDataListUtil.withGroupData()) {
						bufContent.append(groupDataListUtil.createListGrouping(group, groupSnipCont, groupSnipFlds, topListData, bottomListData));
						bufContent.append(processStaticList(ud, snippetContent, snippetFields, rows, columns, frameName, group, rowAlign));
						bufContent.append(groupDataListUtil.getListSeparator());
					}
				}
				listContent = bufContent.toString();
			}
		} catch(Exception ex) {
			throw new WbdException("Error encountered on getting list content: (" + ex.toString() + ")");
		}
	}

	public void createDataGrouping() {
		groupDataListUtil.createDataGrouping(getParameter("groupingField"), arrListContent);
	}

	public boolean hasDataGroup() {
		// Assigns the next group to arrListContent as a side effect, so after the last group the
		// field is left null.
		return ((arrListContent = groupDataListUtil.getDataGroup()) != null);
	}

	public boolean withGroupData() {
		return (groupDataListUtil.withGroupData());
	}
}
