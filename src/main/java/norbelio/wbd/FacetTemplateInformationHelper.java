package norbelio.wbd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.repository.NorbeLio;

/**
 * Knows, for each product template (the Solr field TemplateName), which extra fields are shown
 * as facets on a search page, with their labels and display order.
 * <p>
 * Read once from facetTemplates.properties in the "solr" config directory of the top layer.
 * Each line is <code>TemplateName = Field:Label, Field:Label, ...</code> (spaces in the
 * template name escaped as "\ "). A missing file gives no templates.
 */
public class FacetTemplateInformationHelper {
	static Logger logger = LoggerFactory.getLogger(FacetTemplateInformationHelper.class);
	private static final String FILENAME = "facetTemplates.properties";
	private static FacetTemplateInformationHelper instance = null;

	private Map<String, Map<String, String>> facetTemplateMap = new HashMap<String, Map<String, String>>();
	private Map<String, List<String>> orderedFacetTemplateMap = new HashMap<String, List<String>>();

	private FacetTemplateInformationHelper() {
		try {
			String path = NorbeLio.getCurrentWebapp().getTopLayer().configDirectory("solr", true) + File.separator + FILENAME;
			if (!new File(path).exists())
				return;
			Properties properties = new Properties();
			InputStream in = new FileInputStream(path);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			for (String template : properties.stringPropertyNames()) {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				List<String> order = new ArrayList<String>();
				for (String entry : properties.getProperty(template).split(",")) {
					int pos = entry.indexOf(':');
					String field = (pos < 0 ? entry : entry.substring(0, pos)).trim();
					if (field.equals(""))
						continue;
					fields.put(field, pos < 0 ? field : entry.substring(pos + 1).trim());
					order.add(field);
				}
				facetTemplateMap.put(template, fields);
				orderedFacetTemplateMap.put(template, order);
			}
		} catch (Exception e) {
			logger.error("Cannot read the facet templates: " + e);
		}
	}

	public static synchronized FacetTemplateInformationHelper getInstance() {
		if (instance == null)
			instance = new FacetTemplateInformationHelper();
		return instance;
	}

	/**
	 * Template name to its facet fields (field name to label, in display order).
	 */
	public Map<String, Map<String, String>> getFacetTemplateMap() {
		return facetTemplateMap;
	}

	/**
	 * Template name to its facet field names, in display order.
	 */
	public Map<String, List<String>> getOrderedFacetTemplateMap() {
		return orderedFacetTemplateMap;
	}
}
