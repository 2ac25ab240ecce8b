package norbelio.forms;

/**
 * A production helper that supplies the records shown by a form. Implementations also extend
 * WbdProductionHelper and have a public constructor taking java.util.Properties.
 */
public interface IFormProductionHelper {

	/**
	 * Move to the next record; false when there are no more.
	 */
	boolean nextRecord();

	/**
	 * The key of the current record, or null before the first nextRecord().
	 */
	String getRecordKey();

	/**
	 * The value of a field in the current record, or null.
	 */
	String getFieldValue(String fieldName);

	/**
	 * The page of a multi-page form being shown.
	 */
	int getCurrentPage();

	/**
	 * The mode of the form (e.g. view or edit), or null.
	 */
	String getCurrentMode();
}
