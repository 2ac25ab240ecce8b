package norbelio.wbd;

/**
 * The different types of servers available in the WBD system.
 * 
 */
public enum WbdServerType
{
	/*
	 * A production server.
	 */
	PRODUCTION("production"),
	
	/*
	 * A server in which designers develop web apps.
	 */
	DESIGNER("designer"),
	
	/*
	 * A server where the work in progress can be viewed.
	 */
	LAUNCHPAD("launchpad"),
	
	/*
	 * A server where feedback can be provided before release.
	 */
	APPROVAL("approval"),
	
	/*
	 *  A staging server.
	 */
	STAGING("staging"),
	
	/*
	 *  A server used for continuous integration testing.
	 */
	CONTINUOUS_INTEGRATION("test");
	
	private String typeStr;
	
	WbdServerType(String type)
	{
		typeStr = type;
	}
	
	/**
	 * Return the well known name of this type.
	 * @return
	 */
	public String getTypeStr()
	{
		return typeStr;
	}
	
	/**
	 * Return the server type for the server type string.
	 * @return		The serverType, or null if the name wasn't found.
	 */
	public static WbdServerType getTypeByName(String typeStr)
	{
		for (WbdServerType t: WbdServerType.values()) {
			if (t.typeStr.equals(typeStr)) {
				return t;
			}
		}
		return null;
	}
	
}
