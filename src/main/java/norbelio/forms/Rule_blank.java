/*
 * Tests whether one parameter has no visible text, on the server by trimming and in the browser
 * with a regular expression.
 */
package norbelio.forms;

/**
 * True when the parameter is empty or only white space.
 */
public class Rule_blank extends WbdFormRule {

	public Rule_blank(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent);
	}

	@Override
	public int numParams() {
		return 1;
	}

	@Override
	public String getValue() {
		String value = getValueForParameter1();
		// Null counts as blank, and trim drops leading and trailing characters up to the space, so
		// "  " gives "true" while " x " gives "false".
		return valueForBoolean(value == null || value.trim().equals(""));
	}

	@Override
	public String description() {
		return "blank(" + descriptionForParameter1() + ")";
	}

	@Override
	public String javascript() {
		return "(/^\\s*$/.test(" + javascriptForParameter1() + "))";
	}

	@Override
	public String getType() {
		return "blank";
	}

}
