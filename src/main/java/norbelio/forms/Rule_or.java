/*
 * Combines two parameters with logical or, on the server from their "true"/"false" text and in the
 * browser as a JavaScript || expression.
 */
package norbelio.forms;

/**
 * True when either parameter is true.
 */
public class Rule_or extends WbdFormRule {

	public Rule_or(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent);
	}

	@Override
	public int numParams() {
		return 2;
	}

	@Override
	public String getValue() {
		// When the first parameter is "true", Java's || skips the second, so its getValue, and any
		// nested rule behind it, is not evaluated.
		return valueForBoolean("true".equals(getValueForParameter1()) || "true".equals(getValueForParameter2()));
	}

	@Override
	public String description() {
		return "or(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		return "(" + javascriptForParameter1() + " || " + javascriptForParameter2() + ")";
	}

	@Override
	public String getType() {
		return "or";
	}

}
