/*
 * Registers the files under each extension project's WebContent folder as plain web assets during
 * the REGISTER operation. registerAssets visits this project and the projects it includes, and
 * skips those that are not extension projects. For each existing WebContent folder it calls
 * registerWebContentFiles_recursive with that folder's path as the prefix stripped from every file
 * path. The planning, transformation and post-generation hooks are empty.
 */
package norbelio.wbd.util;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.wbd.OptimizerPlugin;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WebAsset;

public class OptimizerPlugin_registerWebContent extends OptimizerPlugin {
	static Logger logger = LoggerFactory.getLogger(OptimizerPlugin_registerWebContent.class);


	public OptimizerPlugin_registerWebContent(Operation operation) throws WbdException {
		super(operation);
		if (operation != Operation.REGISTER) {
			invalidOperation(operation);
		}
	}
	
	@Override
	public void initalize(XData definition) throws XDataException, WbdException {
	}

	@Override
	public void registerAssets(WbdGenerator generator) throws WbdException {
			
		/**
		 * Register all files in the WebContent folder of this project and
		 * its included projects, for those that are extension projects.
		 */
		WbdLibrary project = generator.getProject();

		// Every project's name is logged, including the non-extension ones skipped just after,
		// unless only navpoints are being installed.
		for (WbdLibrary p : project.getIncludedProjectsIncludingMe()) {
			if (! generator.onlyInstallNavpoints()) {
				generator.transformationLog();
				generator.transformationLog("Project " + p.getProjectName());
			}
			if (p.getProjectType() != WbdLibrary.WbdProjectType.EXTENSION_PROJECT) {
				continue;
			}
			
			/**
			 * Register the web assets starting from the WebContent directory.
			 */
			String absolutePath = p.getProjectFolder();
			if (! absolutePath.endsWith("/")) {
				absolutePath = absolutePath + "/";
			}
			String wcDir = absolutePath + "WebContent";
			File dir = new File(wcDir);
			try {
				// If canonicalising fails, the plain path is kept; either way the prefix passed
				// below comes from this same File, so the child paths built under it start with
				// that prefix.
				dir = dir.getCanonicalFile();
			} catch (IOException e) {
			}
			if (dir.exists()) {
		    	registerWebContentFiles_recursive(generator, dir, dir.getAbsolutePath());
			}
		}
		if (! generator.onlyInstallNavpoints()) {
			generator.logTransformationProgress(-1, "web assets");
		}
	}

	@Override
	public void generate(WbdGenerator generator, UimHelper uh) throws WbdException {
		// Nothing to generate
	}

	private void registerWebContentFiles_recursive(WbdGenerator generator, File file, String pathPrefix) throws WbdException {
		
		String name = file.getName();
		
		// Skip hidden files and directories
		if (name.startsWith(".")) {
			return;
		}
				
		// Get the relative path of the file, eg. index.html or images/hamburger.jpg
		String fullPath = file.getAbsolutePath();
		// For example, prefix /proj/WebContent and file /proj/WebContent/images/h.jpg give
		// "/images/h.jpg", trimmed to "images/h.jpg"; the WebContent folder itself yields "".
		String relativePath = fullPath.substring(pathPrefix.length());
		if (relativePath.startsWith("/")) {
			relativePath = relativePath.substring(1);
		}
		
	    // Folders named CVS, WEB-INF or META-INF are skipped at any depth, but "generator" is
	    // compared with the relative path, so only a top-level generator folder is skipped.
	    if(file.isDirectory()) {
	    	// The file is a directory
	    	
	    	// Skip special directories like CVS
			if (relativePath.equals("generator")) {
				return;
			} else if (name.equals("CVS")) {
				return;
			} else if (name.equals("WEB-INF") || name.equals("META-INF")) {
				return;
			}
			
			// Process all files in the directory
	        for(File child : file.listFiles()){
	        	registerWebContentFiles_recursive(generator, child, pathPrefix);
            }
	        return;
	        
	    } else if(file.isFile()) {
	    	// The file is a plain file, so register it.

	        boolean isNavpoint = false;
	        boolean isNavpointRelated = false;
	        boolean needsToBeGenerated = false;
			// All three flags are false, so the file is registered as an ordinary asset: not a
			// navpoint, not navpoint-related and not needing generation.
			generator.registerAsset(relativePath, file, isNavpoint, isNavpointRelated, needsToBeGenerated);
			generator.logTransformationProgress(500, "web assets");
	    }

	}
	@Override
	public void planAssetTransformations(WbdGenerator wbdGenerator, Collection<WebAsset> transformablePool) throws WbdException {
	}

	@Override
	public void doAssetTransformation(WbdGenerator generator, WebAsset newAsset, Object extraTransformationInformation) throws WbdException {
	}

	@Override
	public void postGeneration() {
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
