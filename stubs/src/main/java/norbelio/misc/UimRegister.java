package norbelio.misc;

/**
 * Stand-in for the outside framework's register of the component items a UIM exposes to its pages.
 * The UIMs in the tree register no items; AjaxUIM.endPageDefinition only keeps it.
 */
public class UimRegister {

	public UimRegister() {
	}
}
