package norbelio.forms.widgets;

import com.dinaa.ui.UimData;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * Base class of the widgets that display a field of a form. The property questionName names
 * the field, within the section widget that contains the field widget.
 */
public abstract class WbdFieldWidgetController extends WbdWidgetController {

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("questionName", null, "Field name", ""));
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// Field widgets insert no code of their own; the form widget does that.
	}
}
