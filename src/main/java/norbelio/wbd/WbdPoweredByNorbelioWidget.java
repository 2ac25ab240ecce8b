/*
 * Renders a "Powered by" marker widget for the designer, the preview and generated pages. Designer
 * and preview share renderInDesigner, which differ only in dot size (-1 versus 5). That method
 * emits a top snippet, then an error block if the session has recorded errors, then a bottom
 * snippet that closes the top div, so the order of these three calls matters. renderForJSP chooses
 * between static-page and production snippets using provideErrorPopup(), the session's error count
 * and whether the generator is static.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

public class WbdPoweredByNorbelioWidget extends WbdWidgetController {

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Powered by Norbelio";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh) throws WbdException {
		renderInDesigner(generator, instance, ud, rh, false, -1);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh) throws WbdException {
		renderInDesigner(generator, instance, ud, rh, false, 5);
	}
	
	private void renderInDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, boolean doLinks, int dotSize) throws WbdException {
		
		// Each snippet value is a string, so a dot size of 5 is passed as "5" and -1 as "-1".
		SnippetParam params[] = new SnippetParam[] {
				new SnippetParam("dotSize", ""+dotSize),
		};
		if (doLinks) {
			rh.renderSnippet(generator, instance, "poweredBy-topWithLink.html", params);
		} else {
			rh.renderSnippet(generator, instance, "poweredBy-top.html", params);
		}
		
        // Errors are looked up by the caller's credentials, so each session sees only its own
        // error count and dump.
        int numErrors = WbdSession.numErrors(ud.getCredentials());
        if (numErrors > 0) {
    		// errorHeading holds HTML markup and, like errorMsg, is built with the extra true
    		// argument, unlike the plain values.
    		SnippetParam params2[] = new SnippetParam[] {
    				new SnippetParam("divName", "wbdErrorDiv"),
    				new SnippetParam("dotSize", ""+dotSize),
    				new SnippetParam("dotColor", "red"),
    				new SnippetParam("errorMsg", WbdSession.errorDump(ud.getCredentials()), true),
    				new SnippetParam("errorHeading", "Errors <i><u>Rendering</u></i> this Page", true),
    		};
        	// This is emitted between the top and bottom snippets so that the error block sits
        	// inside the top div.
        	rh.renderSnippet(generator, instance, "poweredBy-error.html", params2);
        }
        
		
		// Close the top div
		rh.renderSnippet(generator, instance, "poweredBy-bottom.html", null);
	
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws WbdException {
		// Every JSP branch below uses this fixed size of 5.
		int dotSize = 5;
		
		
		
		///////// PRODUCTION CODE for static page ////////////////
		try {
			// When this returns false, the no-error static snippet is written whatever the error
			// count, and the method ends. An exception here also ends the method, and the branches
			// below are not rendered.
			if (!WbdCache.provideErrorPopup()) {
				SnippetParam params[] = new SnippetParam[] {
						new SnippetParam("dotSize", ""+dotSize),
				};
				rh.renderSnippetForStaticPage(generator, instance, "poweredBy-noErrorGenerating.production.html", params);
				return;
			}
		} catch (Exception e) {
			// Ignore errors at this point
			return;
		}
		////////////////////////////
		

		int numErrors = WbdSession.numErrors(ud.getCredentials());
		// There are four cases: with or without errors, crossed with a static or a dynamic
		// generator.
		if (numErrors == 0) {

			if (generator.isStatic()) {
				// No need to generate code.

				SnippetParam params[] = new SnippetParam[] {
						new SnippetParam("dotSize", ""+dotSize),
				};
				rh.renderSnippetForStaticPage(generator, instance, "poweredBy-noErrorGenerating.production.html", params);

			} else {

				// No errors so far. 

				SnippetParam params[] = new SnippetParam[] {
						new SnippetParam("dotSize", ""+dotSize),
				};
				// Dynamic output is wrapped between beforeProductionCode and afterProductionCode.
				// The params go to beforeProductionCode, not to the production snippet call.
				rh.beforeProductionCode(generator, instance, params, false);
				rh.renderSnippetForProduction(generator, instance, "poweredBy-noErrorGenerating.production.jsp");
				rh.afterProductionCode(generator, instance);
			}

		} else {

			if (generator.isStatic()) {
				SnippetParam params[] = new SnippetParam[] {
						new SnippetParam("divName", "wbdErrorDiv1"),
						new SnippetParam("dotColor", "blue"),
						new SnippetParam("dotSize", ""+dotSize),
						new SnippetParam("errorHeading", "Errors while <i><u>Generating</u></i> this production page", true),
						new SnippetParam("errorMsg", WbdSession.errorDump(ud.getCredentials()), true)
				};
				// The static error case is wrapped too, and the same params are also passed to the
				// static snippet.
				rh.beforeProductionCode(generator, instance, params, false);
				rh.renderSnippetForStaticPage(generator, instance, "poweredBy-errorGenerating.production.html", params);
				rh.afterProductionCode(generator, instance);
			} else {
				// The dynamic error case passes only the size and the error dump, without a
				// heading, a colour or the true flag.
				SnippetParam params[] = new SnippetParam[] {
						new SnippetParam("dotSize", ""+dotSize),
						new SnippetParam("errorMsg", WbdSession.errorDump(ud.getCredentials())),
				};
				rh.beforeProductionCode(generator, instance, params, false);
				rh.renderSnippetForProduction(generator, instance, "poweredBy-errorGenerating.production.jsp");
				rh.afterProductionCode(generator, instance);
			}
		}
		
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException {
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return "/ttsvr/norbelio/wbd/toolboxV8/poweredBy.png";
	}


}
