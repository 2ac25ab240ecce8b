package norbelio.forms;

/**
 * True when the first parameter is greater than the second, as numbers.
 */
public class Rule_gt extends NumericComparisonRule {

	public Rule_gt(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent, "gt", ">");
	}

	@Override
	protected boolean holds(int comparison) {
		return comparison > 0;
	}
}
