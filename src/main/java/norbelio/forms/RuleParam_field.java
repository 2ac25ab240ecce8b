package norbelio.forms;

/**
 * The answer to a field, used as a rule parameter, e.g. &lt;answer&gt;a12&lt;/answer&gt;.
 * The field is looked up in the rule's own section, or given as "section.field".
 */
public class RuleParam_field implements RuleParameter {

	private String fieldName;
	private String sectionName = null;
	private IFormField field = null;

	public RuleParam_field(String fieldName) {
		this.fieldName = (fieldName == null) ? "" : fieldName.trim();
	}

	@Override
	public Type getParameterType() {
		return Type.ANSWER;
	}

	/**
	 * Find the field this parameter refers to.
	 */
	public void pass2_setParameterLinks(WbdForm form, WbdFormRule rule) throws WbdFormException {
		WbdSection section = rule.getSection();
		if (section != null) {
			field = section.findField(fieldName);
			sectionName = section.getName();
		}
		int pos = fieldName.indexOf('.');
		if (field == null && pos > 0) {
			sectionName = fieldName.substring(0, pos);
			field = form.findField(sectionName, fieldName.substring(pos + 1));
		}
		if (field == null) {
			throw new WbdFormException("Rule " + rule + " refers to unknown field '" + fieldName + "'");
		}
	}

	@Override
	public String getValue() {
		String answer = (field == null) ? null : field.getAnswer();
		return (answer == null) ? "" : answer;
	}

	@Override
	public String description() {
		return fieldName;
	}

	@Override
	public String javascript() {
		String name = (field == null) ? fieldName : field.getName();
		return "ttqValue(" + jsString(sectionName) + "," + jsString(name) + ")";
	}

	/**
	 * A JavaScript string literal.
	 */
	static String jsString(String s) {
		if (s == null)
			s = "";
		StringBuffer buf = new StringBuffer("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				buf.append('\\').append(c);
			else if (c < ' ' || c == '<' || c == '>' || c == '&')
				buf.append(String.format("\\u%04x", (int) c));
			else
				buf.append(c);
		}
		return buf.append('"').toString();
	}
}
