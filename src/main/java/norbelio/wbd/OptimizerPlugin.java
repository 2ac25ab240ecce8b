package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import norbelio.repository.NorbeLio;

/**
 * Plugin for the web asset optimizer.
 */
public abstract class OptimizerPlugin {
	/**
	 * Marks per-plugin working directories. installToWebapp strips a leading path segment that
	 * starts with this prefix.
	 */
	public static final String FILTERDIR_PREFIX = "ttgen-";
	
	public enum Operation {
		REGISTER("registerAssets"),
		GENERATE("generate"),
		PLAN_TRANSFORMATIONS("planTransformations");
		
		private String code;
		
		private Operation(String code) {
			this.code = code;
		}
		
		public String getCode() {
    		return code;
    	}
    	
		/**
		 * Returns null for an unknown code; callers must check.
		 */
		public static Operation find(String code) {
			for (Operation o: Operation.values()) {
				if (o.code.equals(code)) {
					return o;
				}
			}
			return null;
		}
    }

	private Operation operation;

	public OptimizerPlugin(Operation operation) {
		this.operation = operation;
	}
	
	public final Operation getOperation() {
		return operation;
	}

	public abstract void initalize(XData definition) throws XDataException, WbdException;
	public abstract void registerAssets(WbdGenerator generator) throws WbdException;
	public abstract void generate(WbdGenerator generator, UimHelper uh) throws WbdException;
	public abstract void planAssetTransformations(WbdGenerator generator, Collection<WebAsset> pool) throws WbdException;
	public abstract void doAssetTransformation(WbdGenerator generator, WebAsset newAsset, Object extraTransformationInformation) throws WbdException;
	public void postGeneration() {
	}

	/**
	 * Copy an asset from one location to another if the destination is missing or the source is newer.
	 * 
	 * @param generator
	 * @param from
	 * @param to
	 * @throws WbdException
	 */
	public final void copyAssetIfNewer(WbdGenerator generator, File from, File to) throws WbdException {
	    // Copies only when the destination is missing or the source is strictly newer. Equal
	    // timestamps skip the copy.
	    if (!to.exists() || from.lastModified() > to.lastModified()) {
	        copyAsset(generator, from, to);
        }
	}

	/**
	 * Move an asset from one location to another.
	 * 
	 * @param generator
	 * @param from
	 * @param to
	 * @throws WbdException
	 */
	public final void moveAsset(WbdGenerator generator, File from, File to) throws WbdException {
		//Ensure the directory exists
		File dir = to.getParentFile();
		if (!dir.exists())
			dir.mkdirs();

		String prefix = NorbeLio.getWebappsDir();
		String f = from.getAbsolutePath();
		// The webapps prefix is trimmed only to shorten the log line; the rename uses the full
		// paths.
		if (f.startsWith(prefix)) f = f.substring(prefix.length());
		String t = to.getAbsolutePath();
		if (t.startsWith(prefix)) t = t.substring(prefix.length());
                generator.transformationLog("  moving " + f + " to " + t);
		// A failed rename is only logged, so processing continues with the asset left at its old
		// location.
		boolean success = from.renameTo(to);
		if (!success) {
			generator.transformationLog("    ERROR: cannot rename " + from.getAbsolutePath() + " to " + to.getAbsolutePath());
		}
	}
	

	private final void copyAsset(WbdGenerator generator, File from, File to) throws WbdException {
		if (!from.exists()) {
			generator.transformationLog("Could not find input file: " + from.getAbsolutePath());
			return ;
		}
		File dir = to.getParentFile();
		if (!dir.exists())
			dir.mkdirs();

		// Transform the full filenames to something a bit easier to read.
	    String prefix = NorbeLio.getWebappsDir();
	    String f = from.getAbsolutePath();
	    if (f.startsWith(prefix)) f = f.substring(prefix.length());
	    String t = to.getAbsolutePath();
	    if (t.startsWith(prefix)) t = t.substring(prefix.length());
		generator.transformationLog("copying");
		
		// 0x10000 gives a 64 KiB copy buffer.
		byte arr[] = new byte[0x10000];
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
		    in = new FileInputStream(from);
		    out = new FileOutputStream(to);
		    for (;;) {
		        int len = in.read(arr);
		        if (len < 0) 
		            break;
		        out.write(arr, 0, len);
		    }
		} catch(IOException e) {
			// I/O errors are reported to the generator, not thrown. A partly written destination
			// may remain.
			generator.transformationError(e.toString());
			
		} finally {
		    // Each stream is closed in its own try, so a failure closing the input still lets the
		    // output close.
		    if (in != null) {
		        try {
                    in.close();
                } catch(Exception e) {}
		    }
            if (out != null) {
                try {
                    out.close();
                } catch(Exception e) {}
            }
		}
	}
	


	/**
	 * Strips the class prefix, e.g. OptimizerPlugin_installToWebapp gives "installToWebapp".
	 */
	public final String getName() {
		String name = getClass().getSimpleName();
		String prefix = "OptimizerPlugin_";
		if (name.startsWith(prefix)) {
			name = name.substring(prefix.length());
		}
		return name;
	}
	
	/**
	 * Check whether asset transformations can be registered on an asset that
	 * has already been used when replacing another asset. For example, consider
	 * three assets A, B, and C. A is converted to B, and B is converted to C.
	 * 
	 * If this plugin does not support late registrations, B will not be
	 * considered for conversion to C.
	 * 
	 * If late registration is OK, B will be included as a source file
	 * to be converted to C.
	 */
	public abstract boolean canPlanTransformationsOnLateRegisteredAssets(); 
	
	public abstract boolean doTransformationsDuringNavpointOnlyGenerate(); 
	
	

	// ---------------------
	// Plugin help routines
	// ---------------------

	public final void throwDefinitionException(String msg, XData definition)
			throws WbdException {

		String errmsg = getClass().getName() + ": " +msg + "':\n" + definition;
		throw new WbdException(errmsg);
	}

	
	/**
	 * A trailing slash is added only if missing: "useShortImageNames/" and "useShortImageNames"
	 * both give "ttgen-useShortImageNames/".
	 */
	public final String filterSpecificDirectory(String uniqueSuffix) {

		String dirname = FILTERDIR_PREFIX + uniqueSuffix;
		if (!dirname.endsWith("/")) {
			dirname = dirname + "/";
		}
		return dirname;
	}


	/**
	 * Throw an exception indicating that this plugin cannot perform this Operation.
	 * @param operation
	 * @throws WbdException
	 */
	public final void invalidOperation(Operation operation) throws WbdException {
	    String msg = getClass().getSimpleName() + ": invalid operation for this plugin: " + operation.getCode() +
	                " (check the configuration file)";
		throw new WbdException(msg);
	}
}
