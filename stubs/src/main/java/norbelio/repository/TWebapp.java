package norbelio.repository;

/*
 * Stand-in for the platform's repository module: the description of the running web app.
 */

/**
 * The running web app, made of project layers. This server has a single layer.
 */
public class TWebapp
{
	private final TProject topLayer;

	TWebapp(TProject topLayer)
	{
		this.topLayer = topLayer;
	}

	/**
	 * The top (most specific) project layer.
	 */
	public TProject getTopLayer() throws RepositoryException
	{
		return topLayer;
	}
}
