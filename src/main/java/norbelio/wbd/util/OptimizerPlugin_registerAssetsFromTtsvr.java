package norbelio.wbd.util;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.ui.UimHelper;

import java.util.Collection;

import norbelio.wbd.OptimizerPlugin;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WebAsset;

/**
 * Every hook here is empty. This plugin is only accepted for the REGISTER operation.
 */
public class OptimizerPlugin_registerAssetsFromTtsvr extends OptimizerPlugin {


	public OptimizerPlugin_registerAssetsFromTtsvr(Operation operation) throws WbdException {
		super(operation);
		// The operation is checked first, so a wrong operation is reported through
		// invalidOperation.
		if (operation != Operation.REGISTER) {
			invalidOperation(operation);
		}
		
		throw new WbdException("Noy implemented yet");
	}
	
	@Override
	public void initalize(XData definition) throws XDataException, WbdException {
	}

	@Override
	public void registerAssets(WbdGenerator generator) throws WbdException {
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
