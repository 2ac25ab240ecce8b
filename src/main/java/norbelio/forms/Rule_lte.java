package norbelio.forms;

/**
 * True when the first parameter is less than or equal to the second, as numbers.
 */
public class Rule_lte extends NumericComparisonRule {

	public Rule_lte(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent, "lte", "<=");
	}

	@Override
	protected boolean holds(int comparison) {
		return comparison <= 0;
	}
}
