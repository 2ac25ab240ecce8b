package norbelio.wbd.solr;

import java.util.List;
import java.util.Map;

/**
 * One product (a Solr document): its fields as text, as read by SolrSearchResultParser, and
 * the values of its multi-valued Category field.
 */
public class SolrSearchResultDocument {
	private Map<String, String> properties;
	private List<String> categories;

	public SolrSearchResultDocument(Map<String, String> properties, List<String> categories) {
		this.properties = properties;
		this.categories = categories;
	}

	/**
	 * Return a field value as it was in the response (not trimmed), or null. The parser keeps the
	 * Category values apart, so "Category" falls back to the first of them.
	 */
	public String getProperty(String name) {
		String value = properties.get(name);
		if (value == null && "Category".equals(name) && categories.size() > 0)
			value = categories.get(0);
		return value;
	}

	public List<String> getCategories() {
		return categories;
	}
}
