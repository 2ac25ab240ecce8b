/*
 * Supplies a fixed block of HTML and CSS, with no properties, to the page designer. In design and
 * preview the CSS snippet is inlined inside a style element ahead of the design-time HTML snippet.
 * In production and controller generation the CSS instead reaches the page through a stylesheet
 * code inserter, while the JSP snippet is wrapped in the render helper's before and after
 * production code. Every call gets its own empty snippet parameter array, so the snippets get no
 * substitutions.
 */
package norbelio.wbd.widgets.demo;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * A simple widget example. This widget inserts its snippets as standard
 * HTML content.
 * 
 */
public class PimtDemoWidget extends WbdWidgetController
{
	/**
	 * Resource path handed back unchanged by toolboxIcon for the designer's toolbox.
	 */
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/pageTitle.png";

	/*
	 * Snippet files
	 */
	private static final String SNIPPET_DESIGN = "pimtDemo.html";
	/**
	 * The design snippet is static HTML; the production snippet is a JSP fragment used only by
	 * renderForJSP.
	 */
	private static final String SNIPPET_PRODUCTION = "pimtDemo_production.jsp";

	
	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Pimt demo";

	}
    
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// We have no idea how big the contents will be once it becomes a web page.
		return WbdSizeInfo.unknownSizeInfo();
	}

	
    @Override
    protected void init(WbdWidget instance) throws WbdException
    {
    	// No properties
    }

	
	/**
	 * The CSS is inlined here because getCodeInserters adds no stylesheet in design or preview
	 * mode, so without this style block the designer view would be unstyled.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		// Render the CSS header
		rh.append("<style>");
		rh.renderSnippetForStaticPage(generator, instance, "pimtDemo_cssHeader.css", getSnippetParams(generator, instance, ud));
		rh.append("</style>");
		
		// Render the tags
		rh.renderSnippetForStaticPage(generator, instance, SNIPPET_DESIGN, getSnippetParams(generator, instance, ud));
	}

	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException
	{
		// Preview output is identical to designer output, including the inline CSS, which matches
		// getCodeInserters adding nothing for preview.
		renderForDesigner(generator, instance, ud, rh);
	}


    /**
     * The three calls must stay in this order so the production snippet sits between the
     * declarations and their closing code.
     */
    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception
    {
		// Generate any declarations we need.
		rh.beforeProductionCode(generator, instance, getSnippetParams(generator, instance, ud), false);
		
		// Render the tags
		rh.renderSnippetForProduction(generator, instance, SNIPPET_PRODUCTION);
		
		// Generate any matching code for the declarations.
		rh.afterProductionCode(generator, instance);
    }
    
    
    /**
     * A mode other than the four tested adds nothing, as do design and preview, which add an empty
     * array.
     */
    @Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
			throws WbdException
	{
		/*
		 * Request a CSS header
		 */
		if (generator.getMode() == WbdGenerator.GenerationMode.DESIGN) {
			// Don't add the header in design mode.
			CodeInserter[] arr = new CodeInserter[]{
			};
			codeInserterList.add(arr);
		}
		else if (generator.getMode() == WbdGenerator.GenerationMode.PREVIEW) {
			CodeInserter[] arr = new CodeInserter[]{
			};
			codeInserterList.add(arr);
		}
		else if (generator.getMode() == WbdGenerator.GenerationMode.PRODUCTION || generator.getMode() == WbdGenerator.GenerationMode.CONTROLLER) {
			// Add CSS header.
			CodeInserter[] arr = new CodeInserter[]{
				new StylesheetCodeInserter(generator, instance, "pimtDemo_cssHeader.css")
			};
			// Only production and controller generation get the external stylesheet, so the CSS is
			// never both inlined and linked.
			codeInserterList.add(arr);
		}
	}
    

    @Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return ICON_IMAGE;
    }


    @Override
    public boolean widgetIsStatic(WbdWidget instance, UimData ud){
    	// Always reported as static, whatever the instance or data.
    	return true;
    }

    
	/**
	 * Builds a new empty array on each call, so every snippet render gets no parameters.
	 */
	private SnippetParam[] getSnippetParams(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException
	{
		SnippetParam[] params = new SnippetParam[]{};
		return params;
	}

}
