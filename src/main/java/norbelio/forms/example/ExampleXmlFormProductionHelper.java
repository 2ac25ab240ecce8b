/*
 * Serves records parsed from an inline XML string through the production helper interface. The
 * constructor parses the string and selects every record element. nextRecord steps that node
 * cursor and records whether it landed on a record. The key and field getters read child elements
 * of the current node. Field names are element names, so the first record offers firstName and
 * surname, while the other two offer name.
 */
package norbelio.forms.example;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;

import java.util.Properties;

import norbelio.forms.IFormProductionHelper;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdProductionHelper;

public class ExampleXmlFormProductionHelper extends WbdProductionHelper implements IFormProductionHelper {

	private XNodes list;
	private XData data;
	private boolean haveCurrentRecord;

	
	public ExampleXmlFormProductionHelper(Properties params) throws WbdException {
		super(params);
		String xml = "<list> " +
				"<record><id>10</id><firstName>Frederick</firstName><surname>Smith</surname>" +
				"<addr1>1 Sample Street</addr1><addr2>Example Court</addr2>" +
				"</record> " +
				"<record><id>11</id><name>Mary Jones</name></record> " +
				"<record><id>12</id><name>Harry Bloggs</name></record>" +
				"</list>";
		data = new XData(xml);
		
		try {
			this.list = data.getNodes("/*/record");
		} catch (XDataException e) {
			// Only the exception's text is carried into the WbdException.
			throw new WbdException(e.toString());
		}
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		return null;
	}

	@Override
	public boolean nextRecord() {
		// After the last record this becomes false, so the getters return null again.
		haveCurrentRecord = list.next();
		return haveCurrentRecord;
	}

	@Override
	public String getRecordKey() {
		if (haveCurrentRecord) {
			// The key is the record's id child, for example "10" for the first record.
			return list.getText("id");
		}
		return null;
	}

	@Override
	public String getFieldValue(String fieldName) {
		if (haveCurrentRecord) {
			return list.getText(fieldName);
		}
		return null;
	}

	@Override
	public int getCurrentPage() {
		return 0;
	}

	@Override
	public String getCurrentMode() {
		return null;
	}
}
