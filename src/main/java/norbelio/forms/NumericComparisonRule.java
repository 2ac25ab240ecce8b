package norbelio.forms;

/**
 * A rule that compares its two parameters as numbers. Text that is not a number gives false.
 */
public abstract class NumericComparisonRule extends WbdFormRule {
	private final String type;
	private final String operator;

	/**
	 * @param type the rule's name, e.g. "gt"
	 * @param operator the Javascript operator that makes the same comparison, e.g. "&gt;"
	 */
	protected NumericComparisonRule(WbdSection section, int sequence, WbdFormRule parent, String type, String operator) {
		super(section, sequence, parent);
		this.type = type;
		this.operator = operator;
	}

	/**
	 * @param comparison the first number compared to the second (negative, zero or positive)
	 * @return whether the rule holds for that result
	 */
	protected abstract boolean holds(int comparison);

	@Override
	public int numParams() {
		return 2;
	}

	@Override
	public String getValue() {
		Double value1 = number(getValueForParameter1());
		Double value2 = number(getValueForParameter2());
		return valueForBoolean(value1 != null && value2 != null && holds(value1.compareTo(value2)));
	}

	@Override
	public String description() {
		return type + "(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		return "(function(a, b) { return (isNaN(a) || isNaN(b)) ? false : (a " + operator + " b); })(parseFloat(" + javascriptForParameter1() + "), parseFloat(" + javascriptForParameter2() + "))";
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * The value as a number, or null when it is not a number.
	 */
	static Double number(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}
}
