/*
 * Holds one deferred asset transformation: the plugin, the asset and opaque extra data are stored
 * at construction and passed unchanged to the plugin when doAssetTransformation is called.
 */
package norbelio.wbd;

public class AssetTransformation {
	private WebAsset newAsset;
	private OptimizerPlugin optimizerPlugin;
	private Object extraTransformationInformation;
	
	public AssetTransformation(OptimizerPlugin optimizerPlugin, WebAsset newAsset, Object extraTransformationInformation) {
		this.optimizerPlugin = optimizerPlugin;
		this.newAsset = newAsset;
		this.extraTransformationInformation = extraTransformationInformation;
	}

	/**
	 * A null plugin is not checked at construction, so it only fails here.
	 */
	public void doAssetTransformation(WbdGenerator generator) throws WbdException {
		optimizerPlugin.doAssetTransformation(generator, newAsset, extraTransformationInformation);
	}
	
	public OptimizerPlugin getOptimizerPlugin() {
		return optimizerPlugin;
	}
}
