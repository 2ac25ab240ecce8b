/*
 * Parses a rule element of a form definition into a tree of rule objects, then links that tree
 * into the form in later passes. parseRule creates the rule for the element's type attribute and
 * fills at most two parameter slots from literal, answer or nested rule children, recursing for
 * nested rules. pass2_setParameterLinks resolves answer parameters down the whole tree.
 * pass3_setRuleLinks looks up the target section by the name stored through setJumpTo(String) and
 * registers this rule with it. aggregatedRules ANDs the rule with a RuleParam_sectionIsVisible for
 * its own section.
 */
package norbelio.forms;

import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;

import norbelio.forms.questionnaire.QuestionCache;

public abstract class WbdFormRule implements RuleParameter {

	private WbdSection section;
	private RuleParameter param1 = null;
	private RuleParameter param2 = null;
	private String jumpToName;
	/**
	 * Resolved target section; pass3_setRuleLinks overwrites whatever setJumpTo(WbdSection) stored
	 * here.
	 */
	private WbdSection jumpTo = null;
	/**
	 * For a nested rule this is its parameter index within the parent rule.
	 */
	private int sequence;
	/**
	 * Null for a top-level rule; toString walks up this chain.
	 */
	private WbdFormRule parent;

	public WbdFormRule(WbdSection section, int sequence, WbdFormRule parent) {
		this.section = section;
		this.sequence = sequence;
		this.parent = parent;
	}

	/**
	 * Exact number of parameter children parseRule requires, though setParam only keeps indexes 0
	 * and 1.
	 */
	public abstract int numParams();

	public String getJumpToName() {
		return jumpToName;
	}

	public WbdSection getJumpTo() {
		return jumpTo;
	}


	public void setJumpTo(String jumpToName) {
		this.jumpToName = jumpToName;
	}

	public void setJumpTo(WbdSection jumpTo) {
		this.jumpTo = jumpTo;
	}

	public WbdSection getSection() {
		return section;
	}

	@Override
	public Type getParameterType() {
		return RuleParameter.Type.RULE;
	}
	
	public abstract String getType();

	static public WbdFormRule parseRule(WbdSection section, XNodes def, int sequence, WbdFormRule parentRule) throws WbdFormException {
		// <rule

		// type="compareEquals">

		// <literal>Frog monkey</literal>

		// </rule>
		String type = def.getText("type");
		WbdFormRule rule = QuestionCache.ruleFactory(type, section, sequence,
				parentRule);

		try {
			// Iterate through the contents of the rule.
			XNodes nodes = def.getNodes("./*");
			int cntParams = 0;
			// Once numParams parameters are filled, any further children are ignored without
			// error. Children with any other tag are skipped and not counted.
			while (nodes.next() && cntParams < rule.numParams()) {
				String tag = nodes.getCurrentNodeTag();
				if (tag.equals("literal")) {

					// <literal>40000</literal>
					String value = nodes.getText(".");
					rule.setParam(cntParams++, new RuleParam_literalValue(value));

				} else if (tag.equals("answer")) {
					// <answer>a12</answer>
					String value = nodes.getText(".");
					rule.setParam(cntParams++, new RuleParam_field(value));

				} else if (tag.equals("rule")) {
					// Passes the current parameter index as the nested rule's sequence and this
					// rule as its parent.
					WbdFormRule param = parseRule(section, nodes, cntParams, rule);	// Recursive call
					rule.setParam(cntParams++, param);
				}
			}
			// With numParams 2 and only a single literal child, cntParams ends at 1 and parsing
			// fails.
			if (cntParams != rule.numParams()) {
				throw new WbdFormException(
						"Rule has wrong number of parameters: rule '" + rule.getType()
								+ "' in section '" + section.getName() + "'");
			}
		} catch (XDataException e) {
			throw new WbdFormException(e);
		}
		return rule;
	} 

	public void setParam(int i, RuleParameter param) {
		// Any index other than 0 or 1 is silently dropped.
		if (i == 0)
			param1 = param;
		else if (i == 1)
			param2 = param;
	}

	public String getValueForParameter1() {
		// An unset slot yields null here, whereas the description and javascript accessors yield
		// "?".
		return (param1 == null) ? null : param1.getValue();
	}

	public String getValueForParameter2() {
		return (param2 == null) ? null : param2.getValue();
	}

	public String descriptionForParameter1() {
		if (param1 == null)
			return "?";
		return param1.description();
	}

	public String descriptionForParameter2() {
		if (param2 == null)
			return "?";
		return param2.description();
	}
	public String javascriptForParameter1() {
		if (param1 == null)
			return "?";
		return param1.javascript();
	}

	public String javascriptForParameter2() {
		if (param2 == null)
			return "?";
		return param2.javascript();
	}

	public String valueForBoolean(boolean val) {
		return val ? "true" : "false";
	}

	public void pass2_setParameterLinks(WbdForm iTtForm) throws WbdFormException {
		if (param1 != null) {
			RuleParameter.Type parameterType = param1.getParameterType();
			// Nested rules recurse; answer parameters are linked with this rule as their owner;
			// parameters of any other type are left untouched.
			if (parameterType == Type.RULE) {
				WbdFormRule p1 = (WbdFormRule) param1;
				p1.pass2_setParameterLinks(iTtForm);
			} else if (parameterType == Type.ANSWER) {
				RuleParam_field p1 = (RuleParam_field) param1;
				p1.pass2_setParameterLinks(iTtForm, this);
			}
		}
		if (param2 != null) {
			RuleParameter.Type parameterType = param2.getParameterType();
			if (parameterType == Type.RULE) {
				WbdFormRule p2 = (WbdFormRule) param2;
				p2.pass2_setParameterLinks(iTtForm);
			} else if (parameterType == Type.ANSWER) {
				RuleParam_field p2 = (RuleParam_field) param2;
				p2.pass2_setParameterLinks(iTtForm, this);
			}
		}
	}

	public void pass3_setRuleLinks(WbdForm questionnaire) throws WbdFormException {
		// Get the section to jump to
		jumpTo = questionnaire.findSection(jumpToName);
		if (jumpTo == null) {
			throw new WbdFormException(
					"Rule in section '" + getSection().getName() + "' jumps to unknown section '" + jumpToName + "'");
		}
		// The back-link lets WbdSection.aggregatedRules OR together every rule that jumps to that
		// section.
		jumpTo.addJumpFrom(this);	
	}
	
	
	public WbdFormRule aggregatedRules() {
		
		WbdFormRule sectionRules = new RuleParam_sectionIsVisible(section);
		if (sectionRules == null) {
			return this;	// No rules for the section to which this rule belongs.
		}
		// The combining rule has no section and no parent, so its toString is just its type and
		// [0].
		WbdFormRule rule = new Rule_and(null, 0, null); // "and" the rules together
		rule.setParam(0, sectionRules); 	// The rules for the section to which this rule belongs.
		rule.setParam(1, this);				// This rule itself
		return rule;
	}
	
	@Override
	public String toString() {
		// If the top-level rule of section s1 has type and with sequence 0, a rule in its second
		// slot with type compareEquals prints as s1:and[0]:compareEquals[1].
		if (parent != null) {
			return parent.toString()+":"+getType()+"["+sequence+"]";
		}

		String str = "";
		if (section != null) {
			str += section.getName() + ":";
		}
		str += getType()+"["+sequence+"]";
		return str;
	}
	
	public int getSequence() {
		return sequence;
	}
}
