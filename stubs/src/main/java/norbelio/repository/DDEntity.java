package norbelio.repository;

/*
 * Stand-in for the platform's repository module: an entity (table or view) of the data dictionary.
 */

import java.util.List;

/**
 * An entity of the data dictionary and its attributes.
 */
public class DDEntity
{
	private final List<DDAttribute> attributes;

	DDEntity(List<DDAttribute> attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * The attributes, in the order of the dictionary.
	 */
	public List<DDAttribute> attributes() throws RepositoryException
	{
		return attributes;
	}
}
