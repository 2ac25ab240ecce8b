package norbelio.forms;

/**
 * True when the parameters are equal numbers (Rule_same compares text).
 */
public class Rule_eq extends NumericComparisonRule {

	public Rule_eq(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent, "eq", "==");
	}

	@Override
	protected boolean holds(int comparison) {
		return comparison == 0;
	}
}
