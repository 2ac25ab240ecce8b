package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * A page whose HTML comes from the Mustache template template.mustache (with mock data from
 * input.json in the designer). Its JSP is decorated like a PageWidget's; the {{ }} tags of the
 * template are merged when the page runs, as for any GenericMustacheWidget.
 */
public class MustachePageWidget extends GenericMustacheWidget {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Mustache page";
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws WbdException {
		SnippetParam[] params = PageWidget.decoratorParams(generator, instance, uh);
		rh.renderSnippet(generator, instance, "productionHeader.jsp", params);
		super.renderForJSP(generator, instance, uh, rh);
		rh.renderSnippet(generator, instance, "productionFooter.jsp", params);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserters) throws WbdException {
		super.getCodeInserters(generator, instance, ud, codeInserters);
		PageWidget.addPageSnippets(generator, instance, codeInserters);
	}
}
