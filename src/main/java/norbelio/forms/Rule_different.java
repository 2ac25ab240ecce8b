package norbelio.forms;

/**
 * True when the two parameters differ as text.
 */
public class Rule_different extends WbdFormRule {

	public Rule_different(WbdSection section, int sequence, WbdFormRule parent) {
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
		// The opposite of Rule_same: both sides are trimmed, and the comparison is case-sensitive.
		return valueForBoolean(!value1.trim().equals(value2.trim()));
	}

	@Override
	public String description() {
		return "different(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		return "(String(" + javascriptForParameter1() + ").trim() != String(" + javascriptForParameter2() + ").trim())";
	}

	@Override
	public String getType() {
		return "different";
	}

}
