package norbelio.wbd;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import norbelio.repository.NorbeLio;

/**
 * A web file (e.g. CSS, JS) used by a page. An asset may replace other
 * assets, for example when files are merged or overridden.
 */
public class WebAsset implements Comparable<WebAsset>
{
	// If another file imports/refers to this file, then it must use this URL.
	// It is the relative path of the original file.
	private GeneratorRelativePath actualRelativeUrl;
	
	// The relative URL of the asset that replaces this one, if any.
	private GeneratorRelativePath replacementActualRelativeUrl = null;
	
	
	// The source file of this asset.
	private File fileLocation;
	
	// The assets that this asset replaces.
	// e.g. a series of overridden files, a series of files merged into one, or just the one file.
	private Vector<WebAsset> assetsReplacedByThisAsset = new Vector<WebAsset>();
	
	
	// The filter that created this asset from the assets it replaces
	private OptimizerPlugin filterThatCreatesThisAsset;
	
	private boolean traceThisAsset = false;
	
	private boolean isNavpoint = false;
	private boolean relatedToNavpoints = false;
	
	private boolean needsToBeGenerated = false;
	private boolean wasGenerated = false;
	
	
	
	public WebAsset(GeneratorRelativePath actualRelativeUrl, File fileLocation, boolean isNavpoint, boolean isNavpointRelated, boolean needsToBeGenerated)
	{
		this.actualRelativeUrl = actualRelativeUrl;
		this.fileLocation = fileLocation;
		this.replacementActualRelativeUrl = null;
		
		this.isNavpoint = isNavpoint;
		this.relatedToNavpoints = isNavpointRelated;
		this.needsToBeGenerated = needsToBeGenerated;
	}
	
	/**
	 * Record an asset that this asset replaces, and the plugin that created this asset.
	 * 
	 * @param replacedAsset
	 * @param optimizerPlugin
	 */
	public void assetThatIsReplacedByThisAsset(WebAsset replacedAsset, OptimizerPlugin optimizerPlugin)
	{
		this.assetsReplacedByThisAsset.add(replacedAsset);
		// The replaced asset passes this URL on down through every asset it already replaces.
		replacedAsset.setReplacementUrl(actualRelativeUrl);
		// Each call overwrites the plugin, so the last one recorded wins.
		filterThatCreatesThisAsset = optimizerPlugin;		
		// Tracing follows the most recently added replaced asset, so this can switch tracing off
		// as well as on.
		this.traceThisAsset = replacedAsset.traceThisAsset;
	}
	
	/**
	 * Record the replacement's actual relative url. Apply it to any lower-level assets 
	 * (i.e. replaced assets) if we have any.
	 * 
	 * @param newActualRelativePath
	 */
	public void setReplacementUrl(GeneratorRelativePath newActualRelativePath)
	{
		// If we are replaced by multiple assets, we may see multiple values,
		// but we will always keep the last value we receive.
		this.replacementActualRelativeUrl = newActualRelativePath;
		
		// Let any assets replaced by this one also reflect this
		for (WebAsset r : this.assetsReplacedByThisAsset) {
			// Recurses through every level, so the replaced assets must not form a cycle.
			r.setReplacementUrl(newActualRelativePath);
		}
	}
	

	/**
	 * Return the actual relative URL, i.e. the original path of the file.
	 */
	public GeneratorRelativePath getActualRelativeUrl()
	{
		return this.actualRelativeUrl;
	}
	
	
	public GeneratorRelativePath getWhateverRelativeUrlThisEndedUpBeing()
	{
		// Falls back to the original URL until something replaces this asset.
		if (replacementActualRelativeUrl == null)
			return this.actualRelativeUrl;
		return replacementActualRelativeUrl;
	}
	
	
	public File getFileLocation()
	{
		return this.fileLocation;
	}
	
	
	public boolean hasBeenReplaced()
	{
		if (this.replacementActualRelativeUrl != null)
			return true;
		return false;
	}
	
	public Iterable<WebAsset> getReplacedAssets()
	{
		return this.assetsReplacedByThisAsset;
	}
	
	
	/**
	 * If debugging, print out the path of the asset, plus the filter that created it.
	 */
	@Override
	public String toString()
	{
		String str = actualRelativeUrl.getPath().toString();
		if (filterThatCreatesThisAsset != null)
			str += "[" + filterThatCreatesThisAsset.getName() + "]";
		
		return str;
	}
	
	/**
	 * Print out an indented list of the assets that were used to create this asset.
	 * 
	 * @param out
	 * @param leftPadding
	 */
	public void showDependents(PrintWriter out, int leftPadding)
	{
		String shortName = getShortPath();
		if (leftPadding == 0) {
			shortName = "|- " + shortName;
		} else {
			shortName = " <- " + shortName;
		}
		// The padding grows by the prefix length so that nested dependents line up under this
		// asset's name.
		leftPadding += shortName.length();
		
		int cnt = 0;
		for (WebAsset replaced : assetsReplacedByThisAsset) {
			// The first dependent continues the current line; later ones start a new line indented
			// to the same column.
			if (cnt == 0) {
				out.print(shortName);
			} else {
				// Print blanks up to the padding column, however deep the tree goes.
				out.print(String.format("%" + leftPadding + "s", ""));
			}
			replaced.showDependents(out, leftPadding);
			cnt++;
		}
		// An asset that replaces nothing ends the line.
		if (cnt == 0) {
			out.println(shortName);
		}
	}


	// Debugging.. Make the path shorter, by removing the local path to the webapps dir,
	//  or shortening the 'development' part of the pathname.
	private String getShortPath() {
		String prefix = NorbeLio.getWebappsDir(); 
		String str = this.fileLocation.getAbsolutePath();
		if (str.startsWith(prefix)) {
			str = str.substring(prefix.length());
		} else {
			String prefix2 = NorbeLio.getDevelDir();
			if (str.startsWith(prefix2)) {
				// The +1 skips the separator after the devel directory, e.g. "/dev" and
				// "/dev/proj/a.css" give "Project proj/a.css".
				str = "Project " + str.substring(prefix2.length() + 1);
			}
		}
		return str;
	}
	
	/**
	 * Turn on tracing for this asset.
	 */
	public void turnOnTrace() 
	{
		this.traceThisAsset = true;
	}
	
	public boolean beingTraced() {
		return traceThisAsset;
	}
	
	public void traceDump(WbdGenerator generator)
	{
		String filterName = (filterThatCreatesThisAsset == null) ? "[null]" : filterThatCreatesThisAsset.getName();
		generator.traceMsg("        actualRelativeUrl= " + this.actualRelativeUrl);
		generator.traceMsg("        replacementActualRelativeUrl= " + this.replacementActualRelativeUrl);
		generator.traceMsg("        fileLocation= " + this.fileLocation.getAbsolutePath());
		generator.traceMsg("        filterThatCreatesThisAsset= " + filterName);
	}

	@Override
	public int compareTo(WebAsset o) 
	{
		// Ordered by the original URL, never by the replacement URL.
		return this.actualRelativeUrl.compareTo(o.actualRelativeUrl);
	}
	
	public void setNeedsToBeGenerated() 
	{
		needsToBeGenerated = true;
	}
	public void setWasGenerated() 
	{
		wasGenerated = true;
	}
	public boolean needsToBeGenerated() 
	{
		return needsToBeGenerated;
	}
	public boolean hasBeenGenerated() 
	{
		if (wasGenerated)
			return true;
		
		// Counts as generated if any asset below it, at any depth, was generated.
		for (WebAsset src : this.assetsReplacedByThisAsset) {
			if (src.hasBeenGenerated())
				return true;
		}
		
		return false;
	}
	
	public boolean isNavpoint() 
	{
		if (this.isNavpoint) {
			return true;
		}
		return false;
	}
	
	public boolean isNavpointRelated() 
	{
		if (this.relatedToNavpoints) {
			return true;
		}
		
		// Counts as navpoint-related if any asset below it, at any depth, is.
		for (WebAsset src : this.assetsReplacedByThisAsset) {
			if (src.isNavpointRelated())
				return true;
		}
		
		return false;
	}
	
	public String getOriginalRelativePath() 
	{
		if (assetsReplacedByThisAsset.isEmpty()) {
			return actualRelativeUrl.getPath();
		}

		// Return the original path of whatever was used to create this asset
		WebAsset fromWebAsset = assetsReplacedByThisAsset.get(0);
		// Only the first replaced asset is followed, so for merged files this gives the first
		// file's path.
		return fromWebAsset.getOriginalRelativePath();
	}

	
}
