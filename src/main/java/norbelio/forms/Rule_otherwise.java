package norbelio.forms;

public class Rule_otherwise extends WbdFormRule {

	public Rule_otherwise(WbdSection section, int sequence, WbdFormRule parent) {
		super(section, sequence, parent);
	}

	@Override
	public int numParams() {
		return 0;
	}

	@Override
	public String getValue() {
		return "true";
	}

	@Override
	public String description() {
		return "otherwise";
	}

	@Override
	public String javascript() {
		return "true";
	}

	@Override
	public String getType() {
		return "otherwise";
	}

	@Override
	public WbdFormRule aggregatedRules()
	{
		// Get the full rules to make the section visible, then and the inverse of the
		// other rules for this section.
		WbdSection section = getSection();
		// Visibility of the owning section is always the first condition, so this rule can only
		// hold where the section itself can be reached.
		WbdFormRule rulesToGetToThisSection = new RuleParam_sectionIsVisible(section);
		WbdFormRule localRules = null;
		// OR together every sibling rule except otherwise rules, giving (((r1 or r2) or r3) ...)
		// in section rule order.
		for (WbdFormRule rule : section.getRules()) {
			if (rule instanceof Rule_otherwise)
				continue;
			if (localRules == null)
				localRules = rule;
			else {
				Rule_or or = new Rule_or(null, 0, null);
				or.setParam(0, localRules);
				or.setParam(1, rule);
				localRules = or;
			}
		}
		// Negate the combined siblings so this rule holds only when none of them do; with no
		// siblings nothing is negated.
		if (localRules != null) {
			Rule_not not = new Rule_not(null, 0, null);
			not.setParam(0, localRules);
			localRules = not;
		}
		
		// The local rules should have been accumulated. But if there arent any, then just return the rules to get to this section				
		if (rulesToGetToThisSection == null)
			return localRules;
		// Without sibling rules, section visibility alone decides.
		if (localRules == null)
			return rulesToGetToThisSection;

		// Both local rules and rules to get to this section.
		Rule_and and = new Rule_and(null, 0, null);	
		// Result is sectionIsVisible AND NOT (r1 or r2 ...).
		and.setParam(0, rulesToGetToThisSection);
		and.setParam(1, localRules);
		return and;
	}

}
