package norbelio.wbd;

/**
 * Shows left, center and right as three links and highlights the one that equals the
 * current value. The horizontal twin of WbdValignProperty. An empty value means no
 * alignment; selecting the current value again clears it.
 */
public class WbdAlignProperty extends WbdRadioTextProperty {

	public WbdAlignProperty(String name, WbdChildIndex index, String label, String value) {
		super(name, index, label, "left,center,right", value);
	}

	@Override
	public WbdAlignProperty cloneIt() {
		return new WbdAlignProperty(getName(), getIndex(), getLabel(), getValue());
	}

	@Override
	public void setValue(String value) {
		if (value != null && value.equals(getValue())) {
			value = "";
		}
		super.setValue(value);
	}
}
