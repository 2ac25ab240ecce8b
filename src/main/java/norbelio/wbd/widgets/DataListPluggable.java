package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;

import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * This interface is used for classes which generate production html for
 * widgets, allowing them to plugin to other classes.
 *
 */
public interface DataListPluggable {
	/*
	 * Returns the html rendered for the given widget instance in the given render mode.
	 */
 	public String getRenderedWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdWidgetController.RenderMode renderMode)  throws WbdException;
}
