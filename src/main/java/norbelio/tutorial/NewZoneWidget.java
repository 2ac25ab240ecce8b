/*
 * Renders a framed list of people's names, using a frame named nwzn whose stylesheet is added by
 * getCodeInserters. The designer and preview paths each get an XML document and pass it to render;
 * at present both get the same three-person dummy list. render draws the frame top and the
 * heading, then one snippet row per person, then a timestamp row, then the frame bottom. The JSP
 * path reuses the preview path.
 */
package norbelio.tutorial;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdFrame;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class NewZoneWidget extends WbdWidgetController
{
	/**
	 * Both render paths use this logger to record failures instead of passing them on to the page
	 * generator.
	 */
	static Logger logger = LoggerFactory.getLogger(NewZoneWidget.class);

	/**
	 * Set up the instance properties when a new this is added to a page.
	 */
	@Override
	public void init(WbdWidget instance) throws WbdException
	{
		instance.defineProperty(new WbdStringProperty("heading", null, "Heading", "New Zone"));
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not implemented yet -- the page will just ignore this widget's dimensions
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "New zone";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		// Any exception from parsing or rendering is logged with the widget's path and not
		// rethrown, so the designer keeps whatever output was already appended.
		try {
			XData data = getDummyData(instance, ud);
			render(generator, instance, ud, rh, data);
		} catch(Exception e) {
			logger.error("Error rendering "+instance.fullPath(), e);
		}
	}

	private XData getDummyData(WbdWidget instance, UimData ud)
	{
		String xml =
				"<select>\n" +
						"  <person>\n" +
						"    <name>Fred</name>\n" +
						"  </person>\n" +
						"  <person>\n" +
						"    <name>Mary</name>\n" +
						"  </person>\n" +
						"  <person>\n" +
						"    <name>Bill</name>\n" +
						"  </person>\n" +
						"</select>";
		return new XData(xml);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		try {
			XData data = getLiveData(instance, ud);
			render(generator, instance, ud, rh, data);
		} catch(Exception e) {
			logger.error("Error rendering "+instance.fullPath(), e);
		}
	}

	/**
	 * This declares DinaaException so that a real data source can fail, but for now it returns the
	 * same people the designer shows.
	 */
	private XData getLiveData(WbdWidget instance, UimData ud) throws DinaaException
	{
		// No live data source yet, so use the dummy data.
		return getDummyData(instance, ud);
	}

	/**
	 * Expects person elements under the root, each with a name child. With none, the frame still
	 * gets its heading and timestamp row.
	 */
	public void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh, XData data) throws DinaaException
	{
		String heading = instance.getProperty("heading", null);
		XNodes list = data.getNodes("/*/person");

		WbdFrame frame = new WbdFrame("nwzn");
		frame.top(rh);
		frame.heading(rh, heading);

		// cnt counts the rows already drawn, and it drives both the separator and the suffix. For
		// Fred, Mary and Bill: Fred gets neither, Mary follows a separator and gets the "Selected"
		// suffix, and Bill follows a separator with no suffix.
		int cnt = 0;
		while(list.next())
		{
			if (cnt > 0) {
				frame.separator(rh);
			}
			String suffix = null;
			if (cnt == 1) {
				suffix = "Selected";
			}
			String name = list.getText("name");
			SnippetParam[] params = new SnippetParam[1];
			params[0] = new SnippetParam("name", name);
			// lineLeft opens a row and lineRight closes it, so the snippet output sits between
			// them.
			frame.lineLeft(rh, suffix);
			rh.renderSnippet(generator, instance, "newZone.html", params); // HTML Snippet
			frame.lineRight(rh);
			cnt++;
		}
		// This row is drawn after the loop, so it always comes last. It shows the raw millisecond
		// clock value.
		frame.lineLeft(rh, null);
		rh.append("Timestamp:"+System.currentTimeMillis());
		frame.lineRight(rh);

		frame.bottom(rh);
	}


	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh)  throws WbdException
	{
		renderForPreview(generator, instance, ud, rh);
	}


	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// The stylesheet is passed to the list as a one-element array.
		CodeInserter[] arr = new CodeInserter[1];
		arr[0] = new StylesheetCodeInserter(generator, instance, "nwzn.css");
		codeInserterList.add(arr);
	}

}
