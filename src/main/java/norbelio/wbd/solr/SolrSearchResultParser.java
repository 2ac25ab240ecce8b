/*
 * Turns a Solr XML search response into a SolrSearchResult by SAX parsing, keeping only the parts
 * described by a small tree of ElementType nodes built in the constructor. startElement matches
 * each opening tag against the children of the node on top of a stack and pushes the match.
 * Anything it does not recognise pushes null, so every element beneath an unknown branch is
 * ignored, and endElement pops one entry per element. characters looks at the top two stack
 * entries to decide whether text is a document field, a document category or a facet count.
 * Per-document state sits in fields that a doc start tag resets and its end tag hands to the
 * result.
 */
package norbelio.wbd.solr;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import norbelio.wbd.WbdCache;

public class SolrSearchResultParser extends DefaultHandler
{	
	static Logger logger = LoggerFactory.getLogger(SolrSearchResultParser.class);
	
	/**
	 * Filled while parsing and returned by getSearchResults; the constructor gives it edpList
	 * through setDpNoList, and characters keeps appending to edpList afterwards.
	 */
	SolrSearchResult result;	
	/**
	 * Field values of the doc being parsed, keyed by each field's name attribute, with category
	 * text kept under the key solr_category; a new map is made at every doc start tag.
	 */
	private HashMap<String, String> currentDocProperties;
	private Vector<String> edpList;
	private Vector<String> currentDocCategories;
	
	/*
	 * Basic element types (fit into the stack)
	 */
	private ElementType s_root;
		private ElementType s_result;
		private ElementType s_facetCounts;
			private ElementType s_facetQueries;
				private ElementType s_cartPriceFacet;
			private ElementType s_facetFields;
				private ElementType s_categoryFacet;
				private ElementType s_manufacturerFacet;
				private ElementType s_templateFacet;
				private ElementType s_platformFacet;
				
	/*
	 * Document element types
	 */
		private ElementType s_doc;
			private ElementType s_docCategory;
	
			
	/*
	 * Other miscellaneous values
	 */
	private String currentPropertyName;
	/**
	 * Name attribute of the entry currently open inside each facet list, used as the key when that
	 * entry's count text arrives.
	 */
	private String currentCategoryFacet;
	private String currentManufacturerFacet;
	/**
	 * Range text taken from inside the brackets of the cart price facet name, such as 1000 TO *.
	 */
	private String currentCartPriceFacet;
	private String currentTemplateFacet;
	private String currentPlatformFacet;
	/**
	 * Matched node for each open element, with index 0 holding the root and null marking elements
	 * outside the described tree; its 100 slots bound how deeply elements may nest.
	 */
	private ElementType[] stack;
	/**
	 * Index of the current top of stack.
	 */
	private int level;
	/**
	 * The constructor always replaces this initial value with its argument.
	 */
	private String pricingPrefix = "Store_";
	
	// Description of the XML
	private class ElementType
	{
		/**
		 * Registers the new node with its parent, so construction order decides the order in which
		 * startElement tries siblings, and the first match wins.
		 */
		public ElementType(ElementType parent, String tag, String name)
		{
			super();
			this.parent = parent;
			this.tag = tag;
			this.name = name;
			this.children = new Vector<ElementType>();
			if (parent != null)
				parent.children.add(this);
		}
		ElementType parent = null;
		/**
		 * A null tag matches any element and a null name matches any name attribute; a name ending
		 * in ':' matches any name attribute that starts with it.
		 */
		String tag;
		String name;
		Vector<ElementType> children;
		public String toString()
		{
			return tag + "-" + name;
		}
	}
	
	/**
	 * Builds the expected response tree and puts its root at stack[0] before any element arrives;
	 * with prefix Store_ the cart price node is named Store_CartPrice:, which matches
	 * Store_CartPrice:[1000 TO *].
	 */
	public SolrSearchResultParser(String pricingPrefix)
	{
		this.stack = new ElementType[100];
		this.pricingPrefix = pricingPrefix;
		result = new SolrSearchResult();
		edpList = new Vector<String>();
		result.setDpNoList(edpList);	
		
		s_root = new ElementType(null, "lst", "responseHeader");
		s_result = new ElementType(s_root, "result", "response");
		s_doc = new ElementType(s_result, "doc", null);
		s_docCategory = new ElementType(s_doc, "arr", "Category");
		s_facetCounts = new ElementType(s_root, "lst", "facet_counts");
		s_facetQueries = new ElementType(s_facetCounts, "lst", "facet_queries");
		s_cartPriceFacet = new ElementType(s_facetQueries, "int", pricingPrefix + "CartPrice:");
		s_facetFields = new ElementType(s_facetCounts, "lst", "facet_fields");
		s_categoryFacet = new ElementType(s_facetFields, "lst", "Category");
		s_manufacturerFacet = new ElementType(s_facetFields, "lst", "Manufacturer");
		s_templateFacet = new ElementType(s_facetFields, "lst", "TemplateName");
		s_platformFacet = new ElementType(s_facetFields, "lst", "Platform");
		
		// Now we can intialize the stack
		level = 0;
		stack[level] = s_root;
	}
	public void startDocument()
	{
	}
	
	public void startElement(String uri, String localName, String elementTag, Attributes atts) {

		// The outer response element is not pushed at level 0, so its children are matched
		// directly against the root's children.
		if (level == 0 && elementTag.equals("response"))
			return;
		
		// Look for a matching tag in the stack
		String name = atts.getValue("name");
		// The first child of the top node whose tag matches ignoring case, and whose name matches,
		// becomes the new top; when nothing matches, or the top is null and so has no children,
		// null is pushed.
		ElementType newSection = null;
		if (stack[level] != null) {
			for (ElementType child : stack[level].children) {

				// See if the element type matches the one in the stack
				if (child.tag != null && !elementTag.equalsIgnoreCase(child.tag)) {
					// The tag doesn't match
					continue;
				}
				if (child.name != null) {

					// Match the name (or prefix of the name, if the header name ends with ':')
					if (child.name.endsWith(":")) {
						// Prefix match, so a facet named Store_CartPrice:[* TO 1000] matches the
						// node named Store_CartPrice:.
						if (name.startsWith(child.name))
							;
						else
							continue;
					
					} else if (name.equals(child.name))
						;
					else
						continue;
				}
				
				// We have a match, append this element to the stack
				newSection = child;
				break;
			}
		}
		// Pushed even when null, so that endElement can pop exactly one level for each element.
		stack[++level] = newSection;	// appended to the stack
		
		if (newSection == s_result) {
			// A missing or non-numeric numFound makes parseInt throw, and the catch leaves the
			// count at 0.
			String numFound = atts.getValue("numFound");
	    	int num = 0;
	    	try {
	    		num = Integer.parseInt(numFound);
	    	} catch (Exception e)
	    	{
	    		// Keep default
	    	}
	    	result.setNoOfResult(num);
			
		} else if (level > 0 && stack[level -1] == s_categoryFacet) {
			// These branches handle the entries inside a facet list, whose node sits one below the
			// top, recording each entry's name for the count that characters reads next.
			currentCategoryFacet = name;
			
		} else if (level > 0 && stack[level -1] == s_manufacturerFacet) {
			currentManufacturerFacet = name;
			
		} else if (level > 0 && stack[level -1] == s_templateFacet) {
			currentTemplateFacet = name;
			
		} else if (level > 0 && stack[level -1] == s_platformFacet) {
			currentPlatformFacet = name;
			
		} else if (newSection == s_cartPriceFacet) {
			// The name is something like 
			// 	"Store_CartPrice:[1000 TO *]" or <name attribute> "xxx_CartPrice:[* TO 1000]"
			// So we extract the sting inside the []
			int pos = name.indexOf("[");
			// For Store_CartPrice:[1000 TO *], the text after [ is 1000 TO *], and cutting at ]
			// leaves 1000 TO *.
			name = name.substring(pos + 1);
			pos = name.indexOf("]");
			name = name.substring(0, pos);
			currentCartPriceFacet = name;

		} else if (newSection == s_doc) {
			// Fresh collections at each doc start, so no values carry over from the previous doc.
			currentDocProperties = new HashMap<String, String>();
			currentDocCategories = new Vector<String>();
			
		} else if (level > 0 && stack[level -1] == s_doc) {
			// A direct child of doc is a field, and its name attribute becomes the key that
			// characters writes under.
			currentPropertyName = name;
			
		} else if (level > 0 && stack[level -1] == s_docCategory) {
			// Each value element inside the Category array clears solr_category, so characters
			// starts a new category entry rather than appending to the previous one.
			currentDocProperties.remove("solr_category");
		}
	}
	/**
	 * SAX may split one text node across several calls, so the document branches append each chunk
	 * to whatever earlier chunks of the same element stored.
	 */
	public void characters(char[] chars, int start, int length)
	{
		// Excludes the Category array itself, so whitespace between its value elements is not
		// stored as a field.
		if (level > 0 && stack[level - 1] == s_doc && stack[level] != s_docCategory) {
			String value = new String(chars, start, length);
			String currentValue = currentDocProperties.get(currentPropertyName);
			if (currentValue != null)
				value = currentValue + value;
			currentDocProperties.put(currentPropertyName, value);
			
			// For the EDP field, the first chunk adds a list entry and later chunks overwrite that
			// last entry with the joined text.
			if ("EDP".equals(currentPropertyName)) {
				if (currentValue != null)
					edpList.set(edpList.size() - 1, value);
				else
					edpList.add(value);
			}
			
		}else if (level > 0 && stack[level - 1] == s_docCategory) {
			String value = new String(chars, start, length);
			String currentValue = currentDocProperties.get("solr_category");
			if (currentValue != null) {
				value = currentValue + value;
				currentDocCategories.set(currentDocCategories.size() - 1, value);
			} else
				currentDocCategories.add(value);
			currentDocProperties.put("solr_category", value);
			
		} else if (level > 0 && stack[level - 1] == s_categoryFacet) {
			String value = new String(chars, start, length);
    		int count = 0;
    		try {
    			// Text that is not a number counts as 0 and is still passed to the result.
    			count = Integer.parseInt(value);
    		} catch (Exception e) {
    			// Keep default
    		}
			result.addCategoryFacet(currentCategoryFacet, count);
				
		} else if (level > 0 && stack[level -1] == s_manufacturerFacet) {
			String value = new String(chars, start, length);
    		int count = 0;
    		try {
    			count = Integer.parseInt(value);
    		} catch (Exception e) {
    			// Keep default
    		}
			result.addManufacturerFacet(currentManufacturerFacet, count);
				
		} else if (level > 0 && stack[level -1] == s_templateFacet) {
			String value = new String(chars, start, length);
    		int count = 0;
    		try {
    			count = Integer.parseInt(value);
    		} catch (Exception e) {
    			// Keep default
    		}
			result.addTemplateFacet(currentTemplateFacet, count);
				
		} else if (level > 0 && stack[level -1] == s_platformFacet) {
			String value = new String(chars, start, length);
    		int count = 0;
    		try {
    			count = Integer.parseInt(value);
    		} catch (Exception e) {
    			// Keep default
    		}
			result.addPlatformFacet(currentPlatformFacet, count);
		} else if (level > 0 && stack[level] == s_cartPriceFacet) {
			// Unlike the other counts, this one is read while the int element itself is on top,
			// and its parse is not caught: text that is not an int ends the whole parse, which
			// parseSolrResultXml then logs.
			result.addCartPriceFacet(currentCartPriceFacet, Integer.parseInt(new String(chars, start, length).trim()));
		}
		
	}
	public void endElement(String uri, String localName, String qName) {

		// A closing doc turns its collected fields and categories into a document in the result.
		if (level >= 0 && stack[level] == s_doc) {
			// Add the result to the list of documents
			SolrSearchResultDocument document = new SolrSearchResultDocument(currentDocProperties, currentDocCategories);
			result.addDocument(document);
		}
		
		// Pop the node stack
		level--;
	}
	
	public SolrSearchResult getSearchResults() {
		return this.result;
	}	
	
	

    /**
     * Parses the XML stream which contains the response from Solr.
     */
	public static SolrSearchResult parseSolrResultXml(InputStream responseFromSolr)
	{
		String pricingPrefix = "";
		// The pricingPrefix property decides which cart price facet name is read.
		pricingPrefix = WbdCache.getProperty("pricingPrefix");
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SolrSearchResultParser handler = new SolrSearchResultParser(pricingPrefix);
		
		try {
			// Don't resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			parser = spf.newSAXParser();
			parser.parse(responseFromSolr, handler);
			
		} catch (Exception e) {
			logger.error("Error processing result from SOLR: " + e);
			
		} finally {
			spf = null;
		}
		
		// Returned even after an error, so the result may hold only what was read before the
		// failure.
		return handler.getSearchResults();
	}
	
}
