/*
 * Holds one name/value pair for %%name%% substitution, with a flag that tells
 * Snippet.replaceParametersInString to insert the value without HTML-escaping it.
 */
package norbelio.wbd;

public class SnippetParam {
	private String name;
	private String value;
	private boolean containsHtmlTags;


	public SnippetParam(String name, String value, boolean containsHtmlTags) {
		this.name = name;
		this.value = value;
		this.containsHtmlTags = containsHtmlTags;
	}
	/**
	 * Unlike the three-argument form, this one rejects a null value at once and always has the
	 * value escaped as plain text.
	 */
	public SnippetParam(String name, String value) throws WbdException {
		if (value == null) {
			throw new WbdException("Invalid value for snippet parameter '" + name + "'");
		}
		this.name = name;
		this.value = value;
		this.containsHtmlTags = false;
	}


	public String getName() {
		return name;
	}


	public String getValue() {
		return value;
	}


	public boolean containsHtmlTags() {
		return containsHtmlTags;
	}


	/**
	 * Concatenate two SnippetParam arrays
	 * 
	 * @param params1
	 * @param params2
	 * @return
	 */
	static public SnippetParam[] concatenateParams(SnippetParam[] params1, SnippetParam[] params2) {
		// Copies params1 and then params2, so lengths 2 and 3 give 5 entries with params2 starting
		// at index 2; a null argument throws.
		int l1 = params1.length;
		int l2 = params2.length;
		SnippetParam[] newParams = new SnippetParam[l1 + l2];
		for (int i = 0; i < l1; i++) {
			newParams[i] = params1[i];
		}
		for (int i = 0; i < l2; i++) {
			newParams[l1 + i] = params2[i];
		}
		return newParams;
	}


	public String toString() {
		return name + "=" + value + (containsHtmlTags ? "(HTML)" : "");
	}

}
