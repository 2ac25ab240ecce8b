package norbelio.forms;

/**
 * A form production helper whose records are plain Java objects; the form's fields are the
 * getters of the record class.
 */
public interface IFormPojoProductionHelper extends IFormProductionHelper {

	/**
	 * The current record object.
	 */
	Object getCurrentRecord();

	/**
	 * The keys of all the records, for choosing a record.
	 */
	String[] getKeyValues();
}
