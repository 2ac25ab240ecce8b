package norbelio.forms;

/**
 * True when the parameters are equal numbers (Rule_same compares text).
 */
public class Rule_eq extends WbdFormRule {

	public Rule_eq(WbdSection section, int sequence, WbdFormRule parent) {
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
		return valueForBoolean(value1 != null && value2 != null && value1.compareTo(value2) == 0);
	}

	@Override
	public String description() {
		return "eq(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		return "(parseFloat(" + javascriptForParameter1() + ") == parseFloat(" + javascriptForParameter2() + "))";
	}

	@Override
	public String getType() {
		return "eq";
	}

	/**
	 * The value as a number, or null when it is not a number. Used by the numeric rules.
	 */
	static Double number(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}
}
