/*
 * Registers a page-width widget that writes almost no markup of its own. The designer shows only a
 * placeholder text, and preview and JSP rendering emit nothing. Its real effect comes from
 * getCodeInserters, which adds an IphoneSetWidthInserter only while the session is generating a
 * production page.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.IphoneSetWidthInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdChildIndex;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class IphoneSetWidthWidget extends WbdWidgetController
{
	/**
	 * Built once when the class loads, by putting the webapp prefix from WbdCache in front of the
	 * icon path.
	 */
	private static final String TOOLBOX_ICON = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/buttonMenu_icon.png";
	
	public static final WbdChildIndex CHILD_INDEX = new WbdChildIndex("child");

	/**
	 * No properties are defined, so the widget has nothing to configure.
	 */
	@Override
	protected void init(WbdWidget widget) throws WbdException
	{
	}

	public void getCodeInserters(WbdGenerator generator, WbdWidget widget, UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
		// The width-setting code is only inserted into production pages
		WbdSession.PageGenerationMode mode = WbdSession.getPageGenerationMode(ud.getCredentials());
		// Any other generation mode leaves the inserter list unchanged.
		if(mode == WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE) {
			codeInserterList.add(new IphoneSetWidthInserter());
		}
	}

	public String getLabel(WbdWidget widget) throws WbdException
	{
		return "Set page width";
	}



	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget widget) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	public void renderForDesigner(WbdGenerator generator, WbdWidget widget, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// This is the only markup this widget ever writes; renderForPreview and renderForJSP leave
		// the buffer untouched.
		buf.append(" useFullPageWidth ");
	}

	public void renderForPreview(WbdGenerator generator, WbdWidget widget, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		
	}
	
	public void renderForJSP(WbdGenerator generator, WbdWidget widget, UimHelper uh, WbdRenderHelper buf) throws Exception
	{	
	}
	
	public String toolboxIcon(WbdGenerator generator, WbdWidget widget) throws WbdException
	{
		return TOOLBOX_ICON;
	}	

}
