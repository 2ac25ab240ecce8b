package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * Places every asset that is still current into the deploy directory, under its URL minus any
 * ttgen- working directory.
 */
public class OptimizerPlugin_installToWebapp extends OptimizerPlugin {
	
	public OptimizerPlugin_installToWebapp(Operation operation) {
		super(operation);
	}
		
	
	@Override
	public void initalize(XData definition) throws XDataException, WbdException {
		// No parameters on this list
	}

	
	@Override
	public void registerAssets(WbdGenerator wbdGenerator) throws WbdException {
		// No need to register anything
	}
		
	
	@Override
	public void generate(WbdGenerator generator, UimHelper uh) throws WbdException {
		// No-op
	}


	/**
	 * Plan to install each asset into the deploy directory, stripping any
	 * filter directory prefix from its path.
	 * 
	 * @param pool
	 * @throws WbdException
	 */
	@Override
	public void planAssetTransformations(WbdGenerator generator, Collection<WebAsset> pool) throws WbdException {
		Iterator<WebAsset> iter = pool.iterator();
		while (iter.hasNext()) {
			WebAsset asset = iter.next();
			// Replaced assets are skipped, so only the latest version of each asset is installed.
			if (asset.hasBeenReplaced()) {
			    continue;
			}

			// See if the filename starts with ttgen-, and if so, strip it off.
            String actualRelativePath = asset.getWhateverRelativeUrlThisEndedUpBeing().getPath();
            // Only the first segment is stripped, e.g. "ttgen-useShortImageNames/i/3.png" becomes
            // "i/3.png". A path with no slash is kept whole.
            if (actualRelativePath.startsWith(FILTERDIR_PREFIX)) {
                int pos = actualRelativePath.indexOf("/");
                if (pos >= 0) {
                    actualRelativePath = actualRelativePath.substring(pos+1);
                }
            }
			
			// Come up with a new URL for this asset
			String newUrl = "/" + actualRelativePath;
	        GeneratorRelativePath finalCompleteUrl = new GeneratorRelativePath(newUrl);
			
			// Create a new asset with the desired path
	    	String newLocation = generator.getDeployDirectory() + actualRelativePath;
	        File newLocationFile = new File(newLocation);
	        generator.registerReplacementAsset(asset, finalCompleteUrl, newLocationFile, this, null);
	        // Logging is suppressed during navpoint-only installs.
	        if (!generator.onlyInstallNavpoints()) {
	        	generator.transformationLog("   " + newLocationFile.getAbsolutePath() + " <-installToWebapp-- " + asset.getFileLocation().getAbsolutePath());
	        }
		}
	}
	
	@Override
	public void doAssetTransformation(WbdGenerator generator, WebAsset newAsset, Object extraTransformationInformation) throws WbdException {
		// In navpoint-only mode, assets unrelated to the navpoints being processed are not copied.
		if (generator.onlyInstallNavpoints() && !newAsset.isNavpointRelated()) {
			// Asset is not in one of the navpoints we are processing.
			return;
		}
		if (newAsset.needsToBeGenerated()) {
			// Assets still waiting to be generated are not copied by this call.
			if (!newAsset.hasBeenGenerated()) {
				// The underlying asset has not yet been generated.
				// Just skip it for now.
				return;
			}
		}
		
		// Get the old URL
		String fromUrl = "";
		File from = null;
		// Only the first replaced asset is used as the copy source.
		Iterator<WebAsset> iterator = newAsset.getReplacedAssets().iterator();
		if (iterator.hasNext()) {
			WebAsset replacedAsset = iterator.next();
			fromUrl = replacedAsset.getActualRelativeUrl().getPath();
			from = replacedAsset.getFileLocation();
		}
		
		// Get the new URL
		String toUrl = newAsset.getActualRelativeUrl().getPath();
		File to = newAsset.getFileLocation();

		// Install the asset in the webapps directory.
		generator.transformationLog("  " + fromUrl + " -> " + toUrl);
		copyAssetIfNewer(generator, from, to);
	}

	@Override
	public void postGeneration() {
	}


	@Override
	public boolean canPlanTransformationsOnLateRegisteredAssets() {
		// Allows chains such as A to B to C, so assets produced by earlier plugins are installed
		// too.
		return true;
	}


	@Override
	public boolean doTransformationsDuringNavpointOnlyGenerate() {
		return true;
	}
	
	
	
}
