package norbelio.wbd.util;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XDataNotFoundException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import norbelio.wbd.GeneratorRelativePath;
import norbelio.wbd.OptimizerPlugin;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WebAsset;

/**
 * Plans rewrites of "/ttsvr/..." URLs inside web files so that they point at the configured webapp
 * path. This plugin is only valid for the PLAN_TRANSFORMATIONS operation.
 */
public class OptimizerPlugin_convertUrls extends OptimizerPlugin {
	String TTSVR_PREFIX = "/ttsvr/";
	
	private Set<String> fileTypes = null;
	private Set<String> assets = null;

	public OptimizerPlugin_convertUrls(Operation operation) throws WbdException {
		super(operation);
		if (operation != Operation.PLAN_TRANSFORMATIONS) {
			invalidOperation(operation);
		}
		
	}
	
	@Override
	public void initalize(XData definition) throws XDataNotFoundException, XDataException {
		
		// The sets are rebuilt on each call, so values from an earlier definition never carry
		// over. Entries are trimmed, and duplicates collapse.
		fileTypes = new HashSet<String>();
		XNodes list = definition.getNodes("/*/filetype");
		while (list.next()) {
			String fileType = list.getText(".").trim();
			fileTypes.add(fileType);
		}
		
		
		assets = new HashSet<String>();
		list = definition.getNodes("/*/asset");
		while (list.next()) {
			String asset = list.getText(".").trim();
			assets.add(asset);
		}
		
		// If no file types are specified, convert the default web file types
		if (fileTypes.isEmpty()) {
			fileTypes.add("jsp");
			fileTypes.add("html");
			fileTypes.add("htm");
			fileTypes.add("js");
			fileTypes.add("css");
		}

	}

	@Override
	public void registerAssets(WbdGenerator generator) throws WbdException {
		// Nothing to do
	}

	@Override
	public void generate(WbdGenerator generator, UimHelper uh) throws WbdException {
		// Nothing to do
	}

	@Override
	public void planAssetTransformations(WbdGenerator generator, Collection<WebAsset> pool) throws WbdException {
		
		/**
		 *  No conversion is needed if the webapp path is still the ttsvr prefix.
		 */
		final String newWebapp = generator.getWebappPath();
		// This is an exact string match, so "/ttsvr" without the trailing slash still triggers
		// conversion. The new path is joined directly to "servlet/", "n/" and so on, so it is
		// expected to end in "/".
		if (newWebapp.equals(TTSVR_PREFIX)) {
			return;
		}

		for (WebAsset asset : pool) {
			// Assets that another plugin has already replaced are left alone.
			if (asset.hasBeenReplaced()) {
				continue;
			}
			String actualRelativePath = asset.getActualRelativeUrl().getPath();

			boolean convert = false;
			// Navpoints are never converted, even when they are listed as an asset.
			if (asset.isNavpoint()) {
				// Don't convert navpoints
			} else if (assets.contains(actualRelativePath)) {
				// Always convert this asset
				convert = true;
			} else {
				// Check if the file type should be converted
				int pos = actualRelativePath.lastIndexOf('.');
				// The suffix is taken after the last dot and compared case-sensitively. For
				// example, "lib/a.min.js" gives "js", but "a.JS" is not matched.
				if (pos >= 0) {
					String suffix = actualRelativePath.substring(pos + 1);
					if (fileTypes.contains(suffix)) {
						convert = true;
					}
				}
			}
			
			
			if (convert) {
				// Register the destination asset
				String newUrl = filterSpecificDirectory("convertUrls/") + actualRelativePath;
				GeneratorRelativePath finalCompleteUrl = new GeneratorRelativePath(newUrl);
				String newLocation = generator.generatorWorkDir() + "/" + newUrl;
				File newLocationFile = new File(newLocation);
				// No extra information is passed, and doAssetTransformation does not use it.
				generator.registerReplacementAsset(asset, finalCompleteUrl, newLocationFile, this, null);
				generator.transformationLog("+ " + newLocationFile.getAbsolutePath() + " <-- " + asset.getFileLocation().getAbsolutePath());
				generator.logTransformationProgress(0, "files checked");
			}
		}
		generator.logTransformationProgress(-1, "files require URL conversion");
	}

	@Override
	public void doAssetTransformation(WbdGenerator generator, WebAsset newAsset, Object extraTransformationInformation) throws WbdException {
		
		// Get the original file
		String fromUrl = "";
		File from = null;
		Iterator iterator = newAsset.getReplacedAssets().iterator();
		if (iterator.hasNext()) {
			WebAsset replacedAsset = (WebAsset) iterator.next();
			fromUrl = replacedAsset.getActualRelativeUrl().getPath();
			from = replacedAsset.getFileLocation();
		}
		
		// Get the destination
		String toUrl = newAsset.getActualRelativeUrl().getPath();
		File to = newAsset.getFileLocation();
		
		// Make sure the destination directory exists
		File directory = to.getParentFile();
		if (! directory.exists()) {
			directory.mkdirs();
		}
		
		// Copy the file, converting the URLs
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			is = new FileInputStream(from);
			String content = XData.loadStringFromReader(is);
			content = convertUrls(generator, content);
			generator.transformationLog("  " + fromUrl + " -> " + toUrl);
			os = new FileOutputStream(to);
			os.write(content.getBytes());
			os.close();
			
		} catch (IOException e) {
			// IO failures are reported to the generator instead of thrown, so the remaining assets
			// still get transformed.
			generator.transformationError(e.toString());
			
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}	
	
	/**
	 * Only the first "/ttsvr/" occurrence is handled here; the text after it is converted by
	 * recursion. Because of that, the recursion depth grows with the number of occurrences in the
	 * file.
	 */
	private String convertUrls(WbdGenerator generator, String content) throws WbdException {
		final String newWebappPath = generator.getWebappPath();
		// Map the URLs if they start with the ttsvr prefix.
		int pos = content.indexOf(TTSVR_PREFIX);
		if (pos < 0) {
			return content;
		}
		String before = content.substring(0, pos);
		String after = content.substring(pos);
		
		// Found a "/ttsvr/..." path. Is it a servlet?
		final String SERVLET_PREFIX = "/ttsvr/servlet/";
		// For servlet, n, c and p URLs only the prefix is swapped and no asset lookup is made.
		// With a webapp path of "/shop/", "/ttsvr/n/home" becomes "/shop/n/home".
		if (after.startsWith(SERVLET_PREFIX)) {
			after = after.substring(SERVLET_PREFIX.length());
			String newPrefix = newWebappPath + "servlet/";
			String newStuff = newPrefix + convertUrls(generator, after);
			return before + newStuff;
		}
		
		// Is it a navigator URL?
		final String N_PREFIX = "/ttsvr/n/";
		if (after.startsWith(N_PREFIX)) {
			after = after.substring(N_PREFIX.length());
			String newPrefix = newWebappPath + "n/";
			String newStuff = newPrefix + convertUrls(generator, after);
			return before + newStuff;
		}

		// Is it a control URL?
		final String C_PREFIX = "/ttsvr/c/";
		if (after.startsWith(C_PREFIX)) {
			after = after.substring(C_PREFIX.length());
			String newPrefix = newWebappPath + "c/";
			String newStuff = newPrefix + convertUrls(generator, after);
			return before + newStuff;
		}

		
		// Is it a print URL?
		final String P_PREFIX = "/ttsvr/p/";
		if (after.startsWith(P_PREFIX)) {
			after = after.substring(P_PREFIX.length());
			String newPrefix = newWebappPath + "p/";
			String newStuff = newPrefix + convertUrls(generator, after);
			return before + newStuff;
		}

		
		// Find the end of the asset name
		int i;
		// The scan starts after "/ttsvr/" and stops at the first character outside the allowed
		// set, such as '?', a quote or a space. For example, "/ttsvr/js/app.js?v=2" resolves
		// "js/app.js" and keeps "?v=2" as following text.
		for (i = TTSVR_PREFIX.length(); i < after.length(); i++) {
			char c = after.charAt(i);
			if ((c >= 48 && c <= 57)					// digits 0-9
					|| (c >= 'A' && c <= 'Z')			// A-Z
					|| (c >= 'a' && c <= 'z')			// a-z
					|| c == '/' || c == '.' || c == '+' || c == '_' || c == '%' || c == '-')		// url characters
			{
				// Still a valid character
			} else {
				// End of the asset name
				break;
			}
		}
		
		
		// Get the relative path of the asset
		String relativePath = after.substring(TTSVR_PREFIX.length(), i);
		after = after.substring(i);

		String finalUrlForAsset = null;
		try {
			String actualRelativePath = relativePath;
			finalUrlForAsset = generator.finalUrlForAsset(actualRelativePath, null, false);
		} catch (WbdException e) {
			finalUrlForAsset = null;
		}
		// A lookup that throws, returns null or returns "#" is treated as an unknown asset. Its
		// path is then kept as it was, with only the prefix replaced.
		if (finalUrlForAsset == null || finalUrlForAsset.equals("#")) {
			// This appears to be an invalid asset.
			finalUrlForAsset = newWebappPath + relativePath;	// Assume the file has been moved but the new name matches the old
			generator.transformationLog("\tWARNING: Unknown web asset: " + relativePath);
			generator.transformationLog("\t- " + TTSVR_PREFIX + relativePath + " -> " + finalUrlForAsset);

		} else {
			generator.transformationLog("\t- " + TTSVR_PREFIX + relativePath + " -> " + finalUrlForAsset);
		}
		
		
		// The text in before contains no "/ttsvr/" because indexOf found the first one, so only
		// the text after needs further conversion.
		String newUrl = before + finalUrlForAsset + convertUrls(generator, after);
		return newUrl;
	}
	
	@Override
	public void postGeneration() {
		// Nothing to do
	}

	@Override
	public boolean canPlanTransformationsOnLateRegisteredAssets() {
		return true;
	}

	@Override
	public boolean doTransformationsDuringNavpointOnlyGenerate() {
		return false;
	}
}
