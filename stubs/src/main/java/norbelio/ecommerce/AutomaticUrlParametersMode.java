package norbelio.ecommerce;

/*
 * Stand-in for the platform's e-commerce module: how RoutingUIM.navpointUrl adds the
 * automatic URL parameters (the session id, for browsers without session cookies).
 */

/**
 * Whether the automatic URL parameters are left out, added now, or added by JSP code
 * when the generated page is served.
 */
public enum AutomaticUrlParametersMode
{
	NO_AUTOMATIC_URL_PARAMETERS,
	INSERT_AUTOMATIC_URL_PARAMETERS_NOW,
	APPEND_JSP_CODE_TO_THE_URL_TO_GET_THEM
}
