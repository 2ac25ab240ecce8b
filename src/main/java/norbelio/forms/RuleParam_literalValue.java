/*
 * Supplies a fixed text to rules: unchanged on the server, and as an escaped JavaScript string
 * literal in the browser.
 */
package norbelio.forms;

/**
 * A literal value used as a rule parameter, e.g. &lt;literal&gt;40000&lt;/literal&gt;.
 */
public class RuleParam_literalValue implements RuleParameter {

	private String value;

	public RuleParam_literalValue(String value) {
		// Null is stored as "", so getValue never returns null to rules that trim or compare it.
		this.value = (value == null) ? "" : value;
	}

	@Override
	public Type getParameterType() {
		return Type.LITERAL;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String description() {
		return "'" + value + "'";
	}

	@Override
	public String javascript() {
		return RuleParam_field.jsString(value);
	}
}
