package norbelio.forms.example;

/**
 * One record served by ExampleFormProductionHelper: a key and a person's name.
 */
public class ExampleFormProductionHelperRecord {

	private String key;
	private String name;

	public ExampleFormProductionHelperRecord(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/**
	 * The value of a field: "key"/"id", "name", or the "firstName" and "surname" parts of the
	 * name. Any other field has no value (null).
	 */
	public String getValue(String fieldName) {
		if (fieldName.equals("key") || fieldName.equals("id"))
			return key;
		if (fieldName.equals("name"))
			return name;
		int pos = name.indexOf(' ');
		if (fieldName.equals("firstName"))
			return (pos < 0) ? name : name.substring(0, pos);
		if (fieldName.equals("surname"))
			return (pos < 0) ? "" : name.substring(pos + 1);
		return null;
	}
}
