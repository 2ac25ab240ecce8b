package norbelio.repository;

/*
 * Stand-in for the platform's repository module: the run mode named in norbelio.properties.
 */

/**
 * How the runtime is being run.
 */
public enum NorbeLioMode
{
	/** Inside the development workbench, where original snippets may be edited. */
	ECLIPSE,
	/** A plain server. */
	SERVER
}
