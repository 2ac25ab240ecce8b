/*
 * Renders an info block as an HTML-escaped title followed by rich text, in every mode; the
 * designer also shows the summary below it. When a root info block's assets are registered, the
 * project is asked to check that its navpoint exists. During production generation of a navpoint
 * of type INFO, it also writes a summary fragment, which links to that navpoint's page, into the
 * navpoint's GENERATE_SUMMARY file, replacing any earlier contents.
 */
package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * An info block: a title, a summary and a text. Each info block has a navpoint
 * "infoblock-&lt;path&gt;" under the "infoblock" navpoint. Generating that navpoint writes the
 * block's summary to the navpoint's summary file, which InfoListProductionHelper lists.
 */
public class InfoWidget extends WbdWidgetController {

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("title", null, "Title", ""));
		instance.defineProperty(new WbdRichTextProperty("summary", null, "Summary", ""));
		instance.defineProperty(new WbdRichTextProperty("text", null, "Text", ""));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Info block";
	}

	/**
	 * Make sure the info block has its navpoint.
	 */
	@Override
	public void registerAssetsProducedByThisWidget(WbdGenerator generator, WbdWidget widget) throws WbdException {
		// Only root widgets trigger the navpoint check; info blocks nested in other widgets skip
		// it.
		if (widget.isRoot())
			generator.getProject().checkInfoblockNavpointExists(widget);
	}

	private void render(WbdGenerator generator, WbdWidget instance, WbdRenderHelper rh) throws WbdException {
		rh.append("<div class=\"infoBlock\">\n");
		// The title is plain text and is escaped, while text and summary are rich text and are
		// inserted as HTML without escaping.
		rh.append("<h2 class=\"infoBlockTitle\">" + XData.htmlString(property(generator, instance, "title")) + "</h2>\n");
		rh.append("<div class=\"infoBlockText\">" + property(generator, instance, "text") + "</div>\n");
		rh.append("</div>\n");
	}

	private static String property(WbdGenerator generator, WbdWidget instance, String name) throws WbdException {
		// A null final value becomes "", so the word null never reaches the page.
		String value = instance.getFinalProperty(generator, name);
		return (value == null) ? "" : value;
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, rh);
		// The summary follows the block only in the designer; preview and production pages do not
		// show it.
		rh.append("<div class=\"infoBlockSummary\">" + property(generator, instance, "summary") + "</div>\n");
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, rh);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception {
		render(generator, instance, rh);

		// On its own navpoint, also write the summary, linking to the navpoint's page.
		Navpoint navpoint = generator.getNavpointBeingGenerated();
		// The navpoint is null when no navpoint page is being generated, so the summary file is
		// written only while generating an INFO navpoint.
		if (navpoint != null && navpoint.getType() == NavpointType.INFO) {
			String url = generator.navpointUrlWithoutAutomaticParameters(uh, navpoint.getId());
			String summary = "<div class=\"infoBlockSummary\">"
					+ "<a href=\"" + XData.htmlString(url) + "\" class=\"infoBlockTitle\">" + XData.htmlString(property(generator, instance, "title")) + "</a>"
					+ "<div class=\"infoBlockText\">" + property(generator, instance, "summary") + "</div></div>\n";
			File file = new File(navpoint.getInfoblockFilename(WbdSession.InfoblockGenerationMode.GENERATE_SUMMARY));
			// The pagedata/<navpointId> folder may not exist yet, so it is created before the file
			// is opened.
			file.getParentFile().mkdirs();
			try (FileWriter writer = new FileWriter(file)) {
				writer.write(summary);
			} catch (IOException e) {
				// A write failure is reported as a WbdException naming the navpoint, which stops
				// this widget's JSP rendering.
				throw new WbdException("Cannot write the summary of " + navpoint.getId() + ": " + e);
			}
		}
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// An info block needs no code
	}
}
