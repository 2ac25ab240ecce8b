package norbelio.wbd.util;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.ui.UimHelper;

import java.util.Collection;

import norbelio.wbd.Navpoint;
import norbelio.wbd.OptimizerPlugin;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WebAsset;

/**
 * Asks each root navpoint to register the assets it produces. This plugin is only valid for the
 * REGISTER operation.
 */
public class OptimizerPlugin_navpointsRegisterAssetsTheyProduce extends OptimizerPlugin {

	public OptimizerPlugin_navpointsRegisterAssetsTheyProduce(Operation operation) throws WbdException {
		super(operation);
		if (operation != Operation.REGISTER) {
			invalidOperation(operation);
		}
	}
	
	@Override
	public void initalize(XData definition) throws XDataException, WbdException {
		// Nothing to do
	}

	@Override
	public void registerAssets(WbdGenerator generator) throws WbdException {
		WbdLibrary project = generator.getProject();
		
		/**
		 * Add the pages for each of the navpoints, and also get
		 * the assets for the navpoint if it's a page (ie. if it
		 * has a page associated with it).
		 */
		for(Navpoint np : project.rootNavPoints()) {
			// A failure in one navpoint is logged as a transformation error, and the rest are
			// still registered.
			try {
				np.registerAssetsProducedByThisNavpoint(generator);
			} catch (Exception e) {
				generator.transformationError("Error registering assets for navpoint " + np.getId() + ": " + e.toString());
			}
		}
		
		// The progress total is logged once, after all root navpoints have been processed.
		generator.logTransformationProgress(-1, "navpoints");
	}

	@Override
	public void generate(WbdGenerator generator, UimHelper uh) throws WbdException {
		// Nothing to do
	}

	@Override
	public void planAssetTransformations(WbdGenerator generator, Collection<WebAsset> transformablePool) throws WbdException {
		// Nothing to do
	}

	@Override
	public void doAssetTransformation(WbdGenerator generator, WebAsset newAsset, Object extraTransformationInformation) throws WbdException {
		// Nothing to do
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
