package norbelio.forms;

/**
 * A parameter of a form rule: a nested rule, the answer to a field, or a literal value.
 */
public interface RuleParameter {

	public enum Type { RULE, ANSWER, LITERAL }

	Type getParameterType();

	/**
	 * The value on the server: the answer, the literal, or "true"/"false" for a rule.
	 */
	String getValue();

	/**
	 * A human-readable description.
	 */
	String description();

	/**
	 * A JavaScript expression giving the value in the browser.
	 */
	String javascript();
}
