package norbelio.forms;

import java.util.Vector;

/**
 * Sections order by sequence, which is the in-form evaluation order.
 */
public class WbdSection implements Comparable<WbdSection> {

	private WbdForm form;       // The form to which we belong
	private int sequence;		// In-form order in which sections are evaluated
	private String name;		// Section name
	private int page;			// The web page upon which this section is displayed
	private Vector<IFormField> fields = new Vector<IFormField>();
	private Vector<WbdFormRule> rules = new Vector<WbdFormRule>();
	private Vector<WbdFormRule> jumpFrom = new Vector<WbdFormRule>();
	
	protected WbdSection(WbdForm parentForm, int sequence, String name, int page) {
		this.form = parentForm;
		this.sequence = sequence;
		this.name = name;
		this.page = page;
	}

	public int getSequence() {
		return sequence;
	}

	public String getName() {
		return name;
	}
	
	public int getPage() {
		return page;
	}
	
	/**
	 * Define a field in this section of the form.
	 */
	public void addField(IFormField field) {
		fields.add(field);
		// The form is told about every change so it can react to the new field.
		form.notifyChanged();
	}

	public Vector<IFormField> getFields() {
		return fields;
	}

	/**
	 * Add a rule to this section. The rule determines whether subsequent sections
	 * should be included in the form presented to the user, and which (if any)
	 * subsequent sections are mandatory (that is, must be filled in by the user).
	 */
	public void addRule(WbdFormRule rule) {
		rules.add(rule);
		form.notifyChanged();
	}
	
	public Iterable<WbdFormRule> getRules() {
		return rules;
	}
  
	@Override
	public int compareTo(WbdSection o) {
		// Subtracting sequences would overflow only for values far apart near the int limits.
		// Normal small sequence numbers compare correctly.
		int rv = sequence - o.sequence; 
		return rv;
	}

	/**
	 * Returns the first field with a matching name, or null if none matches. Field names are
	 * compared case-sensitively.
	 */
	public IFormField findField(String fieldName) {
		for (IFormField sectionField : fields) {
			if (sectionField.getName().equals(fieldName)) {
				return sectionField;
			}
		}
		return null;
	}

	public void addJumpFrom(WbdFormRule rule) {
		jumpFrom.add(rule);
	}
	
	public Iterable<WbdFormRule> getJumpFrom() {
		return jumpFrom;
	}
	
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Aggregate together all the rules (using "or") which indicate that this
	 * section is displayed within the form presented to the user. 
	 */
	public WbdFormRule aggregatedRules() {
		
		WbdFormRule total = null;
		for (WbdFormRule rule : getJumpFrom()) {
			WbdFormRule extra = rule.aggregatedRules();
			if (total == null) {
				total = extra;
			} else {
				// Join the rules together with an "or"
				WbdFormRule joined = new Rule_or(null, 0, null);
				joined.setParam(0, total);
				joined.setParam(1, extra);
				total = joined;
			}
		}
		return total;
	}
}
