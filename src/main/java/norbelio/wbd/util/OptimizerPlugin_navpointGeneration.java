/*
 * Generates production pages for a configured list of navpoints during the GENERATE operation.
 * initalize reads the filter definition into navpointsToGenerate, where null means skipping was
 * requested and an empty list means no navpoint was named. generate then walks the list, resolves
 * each id in the generator's project and hands each new one to generateSingleNavpoint. That method
 * renders the page, reports the error count from the session, and marks the navpoint's initial URL
 * as generated only when no errors were counted. The asset-planning and transformation hooks do
 * nothing here.
 */
package norbelio.wbd.util;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.wbd.Navpoint;
import norbelio.wbd.OptimizerPlugin;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WebAsset;
import norbelio.wbd.WidgetId;

public class OptimizerPlugin_navpointGeneration extends OptimizerPlugin {
	static Logger logger = LoggerFactory.getLogger(OptimizerPlugin_navpointGeneration.class);
	
	/**
	 * Null means the skip flag was set; otherwise it holds the ids in definition order, possibly
	 * with duplicates, which generate filters out.
	 */
	private List<String> navpointsToGenerate = null;
	
	
	
	public OptimizerPlugin_navpointGeneration(Operation operation) throws WbdException {
		super(operation);
		if (operation != Operation.GENERATE) {
			invalidOperation(operation);
		}
	}

	@Override
	public void initalize(XData definition) throws XDataException, WbdException {
		// The flag matches case-insensitively after trimming: any value starting with "Y" (such as
		// "yes") or equal to "true" turns generation off.
		String skip = definition.getText("//skip").trim().toUpperCase();
		if (skip.startsWith("Y") || skip.equals("TRUE")) {
			navpointsToGenerate = null;
			return;
		}
		
		
		navpointsToGenerate = new ArrayList<String>();
		XNodes navpoints = definition.getNodes("/*/navpoint");
		while (navpoints.next()) {
			String navpointId = navpoints.getText(".").trim();
			navpointsToGenerate.add(navpointId);
		}
	}
	
	@Override
	public void registerAssets(WbdGenerator generator) throws WbdException {
		// Nothing to do
	}

	@Override
	public void generate(WbdGenerator generator, UimHelper uh) throws WbdException {
		
		/**
		 * Get the project we're generating.
		 */
		WbdLibrary project = generator.getProject();
		
		
		/**
		 * Generate each navpoint specified
		 */
		if (navpointsToGenerate == null) {
			logger.warn("Skipped navpoint generation.");
			generator.transformationLog("Skipped navpoint generation.");
			generator.summaryLog("      *** skipping navpoint generation" +
					"            <<<=========== Please note!");
			
		} else if (navpointsToGenerate.isEmpty()) {
			logger.warn("Warning - no navpoints specified to generate!");
			generator.transformationLog("Warning - no navpoints specified to generate!");
			generator.summaryLog("      *** Warning - no navpoints specified to generate!" +
					"            <<<=========== Please note!");
			
		} else {
			Set<String> alreadyGenerated = new HashSet<String>();
			int numDuplicates = 0;
			generator.summaryLog("      Will generate " + navpointsToGenerate.size() + " navpoints.");
			for (String navpointId : navpointsToGenerate) {
				// Duplicates are counted only for ids that resolved earlier; the total logged
				// above still includes duplicates and unknown ids.
				if (alreadyGenerated.contains(navpointId)) {
					numDuplicates++;
					continue;
				}
				
				Navpoint np = project.findNavPoint(navpointId, false);
				// An unknown id is not added to alreadyGenerated, so if it appears again it is
				// reported again rather than counted as a duplicate.
				if (np == null) {
					generator.summaryLog("      ==> filter specifies unknown navpoint: " + navpointId);
					generator.transformationError("      ==> filter specifies unknown navpoint: " + navpointId);
					continue;
				}
				alreadyGenerated.add(navpointId);
				generateSingleNavpoint(generator, uh, np);
			}

			
			/**
			 * The navpoint generation has finished
			 */
			System.out.println("Navpoint generation complete");
			generator.logTransformationProgress(-1, "Navpoint generation complete.");
			if (numDuplicates > 0) {
				generator.summaryLog("      Filter file contained " + numDuplicates + " duplicate navpoints.");
			}
		}
	}

	@Override
	public void planAssetTransformations(WbdGenerator generator, Collection<WebAsset> collection) throws WbdException {
		// Nothing to do
	}

	@Override
	public void doAssetTransformation(WbdGenerator generator, WebAsset newAsset, Object extraTransformationInformation) throws WbdException {
		// Nothing to do
	}
	
	private void generateSingleNavpoint(WbdGenerator generator, UimHelper uh, Navpoint np) throws WbdException {
		generator.transformationLog(" => navpoint " + np.getId() + " (" + np.getPath() + ")");
		
		/**
		 * Get the page widget for this navpoint
		 */
		String pageWidget = np.getFinalPageWidget();
		// The widget is looked up only to log its path and version; a missing or unknown page
		// widget does not stop generation.
		if (pageWidget != null && ! pageWidget.equals("")) {
			
			WbdLibrary project = generator.getProject();
			WbdWidget widget = project.findWidget(generator, new WidgetId(pageWidget));
			if (widget != null) {
				generator.transformationLog("   page=" + widget.fullPath() + "[" + widget.getVersion() + "]");
			}
		}

		/**
		 * Generate the page and all the web assets it requires
		 */
		long startAt = System.currentTimeMillis();
		// Indent the log lines written while the page and its assets are produced, then restore
		// the indent so later entries line up.
		generator.transformationLogIndent(1);
		np.generateProductionPage(generator, uh, null);
		generator.transformationLogIndent(0);
		
		long endAt = System.currentTimeMillis();
		long duration = endAt - startAt;
		generator.transformationLog("   elapsed time: " + duration + "ms\n");
		
		/**
		 * Count the number errored during generation and display the total
		 */
		int numErrors = WbdSession.numErrors(uh.getCredentials());
		// The error total is read from the session tied to the helper's credentials after the page
		// has been generated.
		if (numErrors > 0) {
			String numErrorsText = "" + numErrors;
			// Left-pad to three characters so the banner stays aligned, e.g. 7 becomes "  7"; a
			// four-digit count is left as it is and widens the box.
			while (numErrorsText.length() < 3) {
				numErrorsText = " " + numErrorsText;
			}
			generator.transformationLog();
			generator.transformationLog("        *****************************");
			generator.transformationLog("        **                         **");
			generator.transformationLog("        **      " + numErrorsText + " error(s)       **");
			generator.transformationLog("        **                         **");
			generator.transformationLog("        *****************************\n");
		}
		
		/**
		 * There were no errors generating this navpoint, so remember we've generated the
		 * page.
		 */
		else {
			// Only an error-free navpoint has its initial URL recorded as generated.
			String initialUrl = np.getNavpointInitialUrl();
			generator.setWasGenerated(initialUrl);
		}
		
		generator.logTransformationProgress(5, "navpoints");
	}

	@Override
	public boolean canPlanTransformationsOnLateRegisteredAssets() {
		return false;
	}

	@Override
	public boolean doTransformationsDuringNavpointOnlyGenerate() {
		return false;
	}
}
