package norbelio.forms;

/**
 * True when the first parameter is less than the second, as numbers.
 */
public class Rule_lt extends NumericComparisonRule {

	public Rule_lt(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent, "lt", "<");
	}

	@Override
	protected boolean holds(int comparison) {
		return comparison < 0;
	}
}
