/*
 * Combines two parameters with logical and, on the server from their "true"/"false" text and in
 * the browser as a JavaScript && expression.
 */
package norbelio.forms;

/**
 * True when both parameters are true.
 */
public class Rule_and extends WbdFormRule {

	public Rule_and(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent);
	}

	@Override
	public int numParams() {
		return 2;
	}

	@Override
	public String getValue() {
		// Only the exact text "true" counts, so "TRUE", "yes" or an empty answer are false; a
		// first parameter that is not "true" means the second is never evaluated.
		return valueForBoolean("true".equals(getValueForParameter1()) && "true".equals(getValueForParameter2()));
	}

	@Override
	public String description() {
		return "and(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		return "(" + javascriptForParameter1() + " && " + javascriptForParameter2() + ")";
	}

	@Override
	public String getType() {
		return "and";
	}

}
