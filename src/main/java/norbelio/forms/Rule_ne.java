package norbelio.forms;

/**
 * True when the parameters are different numbers (Rule_different compares text).
 */
public class Rule_ne extends WbdFormRule {

	public Rule_ne(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent);
	}

	@Override
	public int numParams() {
		return 2;
	}

	@Override
	public String getValue() {
		// Text that is not a number gives false.
		Double value1 = Rule_eq.number(getValueForParameter1());
		Double value2 = Rule_eq.number(getValueForParameter2());
		return valueForBoolean(value1 != null && value2 != null && value1.compareTo(value2) != 0);
	}

	@Override
	public String description() {
		return "ne(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		return "(parseFloat(" + javascriptForParameter1() + ") != parseFloat(" + javascriptForParameter2() + "))";
	}

	@Override
	public String getType() {
		return "ne";
	}
}
