package norbelio.wbd.util;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.util.Collection;

import norbelio.wbd.OptimizerPlugin;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WebAsset;
import norbelio.repository.NorbeLio;

/**
 * Registers every file of this web app (the folder of the server's webapps directory named by the web app, e.g.
 * webapps/ttsvr) under its path there, so the files the widgets link to (scripts, styles, images) are installed to
 * the generated site. This plugin is only accepted for the REGISTER operation.
 */
public class OptimizerPlugin_registerAssetsFromTtsvr extends OptimizerPlugin {


	public OptimizerPlugin_registerAssetsFromTtsvr(Operation operation) throws WbdException {
		super(operation);
		// The operation is checked first, so a wrong operation is reported through
		// invalidOperation.
		if (operation != Operation.REGISTER) {
			invalidOperation(operation);
		}
	}
	
	@Override
	public void initalize(XData definition) throws XDataException, WbdException {
	}

	@Override
	public void registerAssets(WbdGenerator generator) throws WbdException {
		File dir = new File(NorbeLio.getWebappsDir(), NorbeLio.getWebapp());
		registerFiles(generator, dir, "");
	}

	private void registerFiles(WbdGenerator generator, File dir, String relativeDir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			// Hidden files and the web app's private folders are not web assets
			if (name.startsWith(".") || name.equals("WEB-INF") || name.equals("META-INF") || name.equals("CVS")) {
				continue;
			}
			if (files[i].isDirectory()) {
				registerFiles(generator, files[i], relativeDir + name + "/");
			} else {
				generator.registerAsset(relativeDir + name, files[i], false, false, false);
			}
		}
	}

	@Override
	public void generate(WbdGenerator generator, UimHelper uh) throws WbdException {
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
