package norbelio.forms;

/**
 * True when a section is shown to the user, i.e. when the rules that jump to it hold.
 * A section that no rule jumps to (the first section) is always visible.
 */
public class RuleParam_sectionIsVisible extends WbdFormRule {

	public RuleParam_sectionIsVisible(WbdSection section) {
		super(section, 0, null);
	}

	@Override
	public int numParams() {
		return 0;
	}

	@Override
	public String getType() {
		return "sectionIsVisible";
	}

	@Override
	public String getValue() {
		WbdFormRule rules = getSection().aggregatedRules();
		return (rules == null) ? "true" : rules.getValue();
	}

	@Override
	public String description() {
		return "visible(" + getSection().getName() + ")";
	}

	@Override
	public String javascript() {
		// The form's script works out the sections in sequence order, so earlier results are known.
		return "ttqSectionVisible(" + RuleParam_field.jsString(getSection().getName()) + ")";
	}
}
