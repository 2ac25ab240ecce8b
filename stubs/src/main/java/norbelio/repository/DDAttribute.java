package norbelio.repository;

/*
 * Stand-in for the platform's repository module: an attribute (column) of the data dictionary.
 */

import java.util.Map;

/**
 * An attribute of a data dictionary entity, with its column properties.
 */
public class DDAttribute
{
	/** The column property holding the heading shown for the attribute. */
	public static final String PROPERTY_HEADING = "heading";

	private final String name;
	private final Map<String, String> columnProperties;

	DDAttribute(String name, Map<String, String> columnProperties)
	{
		this.name = name;
		this.columnProperties = columnProperties;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A column property of the attribute, or the default when it has none.
	 */
	public String getColumnProperty(String property, String defaultValue) throws RepositoryException
	{
		String value = columnProperties.get(property);
		return value == null ? defaultValue : value;
	}
}
