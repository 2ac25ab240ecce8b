package norbelio.forms;

/**
 * True when the first parameter is less than or equal to the second, as numbers.
 */
public class Rule_lte extends WbdFormRule {

	public Rule_lte(WbdSection section, int sequence, WbdFormRule parent) {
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
		return valueForBoolean(value1 != null && value2 != null && value1.compareTo(value2) <= 0);
	}

	@Override
	public String description() {
		return "lte(" + descriptionForParameter1() + ", " + descriptionForParameter2() + ")";
	}

	@Override
	public String javascript() {
		return "(parseFloat(" + javascriptForParameter1() + ") <= parseFloat(" + javascriptForParameter2() + "))";
	}

	@Override
	public String getType() {
		return "lte";
	}
}
