package norbelio.repository;

/*
 * Stand-in for the platform's repository module (settings, directories, data dictionary).
 */

import com.dinaa.DinaaException;

/**
 * The repository (settings, directories or data dictionary) could not be read.
 */
public class RepositoryException extends DinaaException
{
	private static final long serialVersionUID = 1L;

	public RepositoryException(String message)
	{
		super(message);
	}
}
