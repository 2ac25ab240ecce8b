/*
 * Negates one parameter, on the server through its "true"/"false" text and in the browser with the
 * JavaScript ! operator.
 */
package norbelio.forms;

/**
 * True when the parameter is false.
 */
public class Rule_not extends WbdFormRule {

	public Rule_not(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent);
	}

	@Override
	public int numParams() {
		return 1;
	}

	@Override
	public String getValue() {
		// Any text other than exactly "true", including "" or null, gives "true".
		return valueForBoolean(!"true".equals(getValueForParameter1()));
	}

	@Override
	public String description() {
		return "not(" + descriptionForParameter1() + ")";
	}

	@Override
	public String javascript() {
		return "(!" + javascriptForParameter1() + ")";
	}

	@Override
	public String getType() {
		return "not";
	}

}
