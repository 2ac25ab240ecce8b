package norbelio.forms;

/**
 * True when the parameters are different numbers (Rule_different compares text).
 */
public class Rule_ne extends NumericComparisonRule {

	public Rule_ne(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent, "ne", "!=");
	}

	@Override
	protected boolean holds(int comparison) {
		return comparison != 0;
	}
}
