package norbelio.forms;

/**
 * True when the first parameter is greater than or equal to the second, as numbers.
 */
public class Rule_gte extends NumericComparisonRule {

	public Rule_gte(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent, "gte", ">=");
	}

	@Override
	protected boolean holds(int comparison) {
		return comparison >= 0;
	}
}
