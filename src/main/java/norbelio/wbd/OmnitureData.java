package norbelio.wbd;

import java.util.HashMap;

/**
 * Holds the Omniture page variables as a map keyed by the name constants below.
 */
public class OmnitureData {
	
	/**
	 * Name under which the Omniture data object is known.
	 */
	public static final String OMNITURE_DATA = "OmnitureData";
	
	/**
	 * Page-level variable that identifies the current page, screen 
	 * or subscreen.
	 */
	public static final String PAGENAME = "pageName";

	/**
	 * Identifies the server that delivered a page or that generated a server call.
	 */
	public static final String SERVER = "server";
	
	/**
	 * Identifies the section of the site being reported on.
	 */
	public static final String CHANNEL = "channel";
	
	/**
	 * Type of the page, e.g. to identify error pages.
	 */
	public static final String PAGETYPE = "pageType";
	
	/**
	 * Custom "prop" variables.
	 */
	public static final String PROP1 = "prop1";
	public static final String PROP2 = "prop2";
	public static final String PROP3 = "prop3";
	public static final String PROP4 = "prop4";
	public static final String PROP5 = "prop5";
	
	
	/**
	 * Campaign code for the visit.
	 */
	public static final String CAMPAIGN = "campaign";
	
	/**
	 * State, used for geographic reports.
	 */
	public static final String STATE = "state";
	
	/**
	 *  Zip code, used for geographic reports.
	 */
	public static final String ZIP = "zip";
	
	
	/**
	 * Success events for the session.
	 */
	public static final String EVENTS = "events";
	
	/**
	 * Set of products in current browser session.
	 */
	public static final String PRODUCTS = "products";
	
	/**
	 * Transaction or order ID.
	 */
	public static final String PURCHASEID= "purchaseID";
	
	
	/**
	 * Custom "eVar" variables.
	 */
	public static final String EVAR1 = "eVar1";
	public static final String EVAR2 = "eVar2";
	public static final String EVAR3 = "eVar3";
	public static final String EVAR4 = "eVar4";
	public static final String EVAR5 = "eVar5";
	public static final String EVAR6 = "eVar6";

	private HashMap<String,String> omnitureInstance = null;
	
	/**
	 * Matches the 21 keys put by the default constructor. A capacity of 21 becomes a table of 32
	 * with a resize threshold of 24, so all entries fit without rehashing.
	 */
	private int MAX_ATTRIBUTES = 21;
	
	public OmnitureData()
	{
		// Every known key starts as "", so readers of the map always find all 21 names, even
		// before any value is set.
		omnitureInstance = new HashMap<String,String>(MAX_ATTRIBUTES);
		
		omnitureInstance.put(PAGENAME, "");
		omnitureInstance.put(SERVER, "");
		omnitureInstance.put(CHANNEL, "");
		omnitureInstance.put(PAGETYPE, "");
		omnitureInstance.put(PROP1, "");
		omnitureInstance.put(PROP2, "");
		omnitureInstance.put(PROP3, "");
		omnitureInstance.put(PROP4, "");
		omnitureInstance.put(PROP5, "");
		omnitureInstance.put(CAMPAIGN, "");
		omnitureInstance.put(STATE, "");
		omnitureInstance.put(ZIP, "");
		omnitureInstance.put(EVENTS, "");
		omnitureInstance.put(PRODUCTS, "");
		omnitureInstance.put(PURCHASEID, "");
		omnitureInstance.put(EVAR1, "");
		omnitureInstance.put(EVAR2, "");
		omnitureInstance.put(EVAR3, "");
		omnitureInstance.put(EVAR4, "");
		omnitureInstance.put(EVAR5, "");
		omnitureInstance.put(EVAR6, "");
	}
	
	
	/**
	 * The given map is stored as is. No keys are pre-filled, so missing names return null rather
	 * than "".
	 */
	public OmnitureData(HashMap<String,String> omnitureMap)
	{
		omnitureInstance = omnitureMap;
	}
	
	/**
	 * Returns the live map, so writes through it change this object.
	 */
	public HashMap<String,String> getOmnitureInstance()
	{
		return omnitureInstance;
	}


}
