/*
 * Compares two parameter values for equality after trimming whitespace from each, so " a" and "a "
 * match. getValue evaluates it on the server; javascript emits the same test for the browser.
 */
package norbelio.forms;

public class Rule_same extends WbdFormRule {

	public Rule_same(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent);
	}

	@Override
	public int numParams() {
		return 2;
	}

	@Override
	public String getValue() {
		String value1 = getValueForParameter1();
		String value2 = getValueForParameter2();
		return valueForBoolean(value1.trim().equals(value2.trim())); 
	}

	@Override
	public String description() {
		return "same(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		// String() converts each operand before trim, so numbers are compared as text, as on the
		// Java side.
		return "(String(" + javascriptForParameter1() + ").trim() == String(" + javascriptForParameter2() + ").trim())";
	}

	@Override
	public String getType() {
		return "same";
	}

}
