/*
 * Serves three hard-coded name records through the record-by-record production helper interface.
 * The constructor fills the list and opens a single iterator over it. nextRecord advances that
 * iterator into currentRecord, which the key, field and record getters read. Before the first
 * nextRecord call those getters return null. The iterator is never reset, so each instance can
 * walk its records once.
 */
package norbelio.forms.example;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import norbelio.forms.IFormPojoProductionHelper;
import norbelio.wbd.WbdProductionHelper;

public class ExampleFormProductionHelper extends WbdProductionHelper implements IFormPojoProductionHelper {

	private Vector<ExampleFormProductionHelperRecord> list;
	private Iterator<ExampleFormProductionHelperRecord> iterator;
	private ExampleFormProductionHelperRecord currentRecord;
	
	public ExampleFormProductionHelper(Properties params) {
		super(params);

		list = new Vector<ExampleFormProductionHelperRecord>();
		list.add(new ExampleFormProductionHelperRecord("1", "Fred Smith"));
		list.add(new ExampleFormProductionHelperRecord("2", "Mary Jones"));
		list.add(new ExampleFormProductionHelperRecord("3", "Harry Bloggs"));
		iterator = list.iterator();
		currentRecord = null;

	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		return null;
	}

	@Override
	public boolean nextRecord() {
		// At the end of the list this returns false but leaves currentRecord on the last record,
		// so the getters keep returning its values.
		if (iterator.hasNext()) {
			currentRecord = iterator.next();
			return true;
		}
		return false;
	}

	@Override
	public String getRecordKey() {
		if (currentRecord == null) {
			return null;
		}
		return currentRecord.getKey();
	}

	@Override
	public String getFieldValue(String fieldName) {
		if (currentRecord == null) {
			return null;
		}
		return currentRecord.getValue(fieldName);
	}

	@Override
	public Object getCurrentRecord() {
		return currentRecord;
	}

	@Override
	public String[] getKeyValues() {
		// Reads the list directly, so the keys ("1", "2", "3") do not depend on the iteration
		// position.
		String[] keys = new String[list.size()];
		for (int i = 0; i < keys.length; i++)
			keys[i] = list.get(i).getKey();
		return keys;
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
