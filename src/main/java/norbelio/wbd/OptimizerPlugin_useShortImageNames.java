/*
 * Renames each PNG, JPG and GIF asset that has not yet been replaced to a short sequence-numbered
 * name under i/. One counter is shared by all three extensions, so the first PNG becomes i/0.png
 * and a following JPG becomes i/1.jpg. Planning registers a replacement asset whose
 * generator-relative path sits under this plugin's ttgen- filter directory, while its file goes
 * where placeForWidgetToStoreAsset puts it. doAssetTransformation later copies the replaced
 * asset's file to that location. The counter lives on the instance and is never reset here.
 */
package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

public class OptimizerPlugin_useShortImageNames extends OptimizerPlugin {

	
	// Images are renamed using a sequence number, e.g. i/12.png
	int sequenceNo =0;
	
	public OptimizerPlugin_useShortImageNames(Operation operation) {
		super(operation);
	}
	
	@Override
	public void initalize(XData definition) {
	}


	@Override
	public void registerAssets(WbdGenerator generator) throws WbdException {
		// No need to register anything
	}
	
	
	@Override
	public void generate(WbdGenerator generator, UimHelper uh) throws WbdException {
		// No-op
	}


	
	@Override
	public void planAssetTransformations(WbdGenerator generator, Collection<WebAsset> pool) throws WbdException {

		Iterator<WebAsset> iter = pool.iterator();
		while(iter.hasNext()) {
			
			// For each JPG, GIF, or PNG file ...
			WebAsset asset = iter.next();
			// Assets already replaced by another transformation are skipped, so each source is
			// renamed at most once.
			if (asset.hasBeenReplaced()) {
				continue;
			}
            // The extension test is case-sensitive, so names ending in ".PNG" or ".jpeg" are left
            // alone.
            String generatorsRelativePath = asset.getWhateverRelativeUrlThisEndedUpBeing().getPath();
			
			// Decide the new name
			if (generatorsRelativePath.endsWith(".png")){
				String relativePath = "i/" + sequenceNo + ".png";
				sequenceNo ++;
				// Take the name and prepend filter directory common to this plugin
				String relativePathForGenerator = filterSpecificDirectory("useShortImageNames/") + relativePath;
				GeneratorRelativePath newGeneratorRelativePath = new GeneratorRelativePath(relativePathForGenerator);
				File newLocation = generator.placeForWidgetToStoreAsset(relativePath);
				generator.registerReplacementAsset(asset, newGeneratorRelativePath, newLocation, this, null);
				generator.transformationLog(" + "+ newLocation.getAbsolutePath() + " <-- " + asset.getFileLocation().getAbsolutePath());

			} else if (generatorsRelativePath.endsWith(".jpg")){
				String relativePath = "i/" + sequenceNo + ".jpg";
				sequenceNo ++;
				// Take the name and prepend filter directory common to this plugin
				String relativePathForFilter = filterSpecificDirectory("useShortImageNames/") + relativePath;
				GeneratorRelativePath newGeneratorRelativePath = new GeneratorRelativePath(relativePathForFilter);
				File newLocation = generator.placeForWidgetToStoreAsset(relativePath);
				generator.registerReplacementAsset(asset, newGeneratorRelativePath, newLocation, this, null);
				generator.transformationLog(" + "+ newLocation.getAbsolutePath() + " <-- " + asset.getFileLocation().getAbsolutePath());
				
			} else if (generatorsRelativePath.endsWith(".gif")){
				String relativePath = "i/" + sequenceNo + ".gif";
				sequenceNo ++;
				// Take the name and prepend filter directory common to this plugin
				String relativePathForGenerator = filterSpecificDirectory("useShortImageNames/") + relativePath;
				GeneratorRelativePath newGeneratorRelativePath = new GeneratorRelativePath(relativePathForGenerator);
				File newLocation = generator.placeForWidgetToStoreAsset(relativePath);
				generator.registerReplacementAsset(asset, newGeneratorRelativePath, newLocation, this, null);
				generator.transformationLog(" + "+ newLocation.getAbsolutePath() + " <-- " + asset.getFileLocation().getAbsolutePath());
			}
		}
	}
	
	@Override
	public void doAssetTransformation(WbdGenerator generator, WebAsset newAsset, Object extraTransformationInformation) throws WbdException {

		// Get the old URL
		String fromUrl = "";
		File from = null;
		Iterator<WebAsset> iterator = newAsset.getReplacedAssets().iterator();
		// Only the first replaced asset is used as the copy source.
		if (iterator.hasNext()) {
			WebAsset replacedAsset = iterator.next();
			fromUrl = replacedAsset.getActualRelativeUrl().getPath();
			from = replacedAsset.getFileLocation();
		}
		
		// Get the new URL
        String toUrl = newAsset.getActualRelativeUrl().getPath();
		File to = newAsset.getFileLocation();
				
		generator.transformationLog("  " + fromUrl + " -> " + toUrl);
		// The copy happens only when the target is missing or older than the source, so
		// regenerating does not rewrite unchanged images.
		copyAssetIfNewer(generator, from, to);
	}

	@Override
	public void postGeneration() {
		
	}

	@Override
	public boolean canPlanTransformationsOnLateRegisteredAssets() {
		// Per the base class rule, an asset produced by an earlier transformation can still be
		// renamed here.
		return true;
	}
	
	@Override
	public boolean doTransformationsDuringNavpointOnlyGenerate() {
		return false;
	}

}
