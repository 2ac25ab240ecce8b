package norbelio.image;

import ij.ImagePlus;
import ij.io.Opener;
import ij.plugin.PNG_Writer;
import ij.process.ImageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.repository.NorbeLio;
import norbelio.wbd.FrameWidgetCellUtil;
import norbelio.wbd.SpritePiece;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;

/**
 * The assumption is that the ImageMagick tools are installed in either
 * the local bin directory, and will execute without setting 
 * environment variables (most Linux systems), or several variables
 * should be set in the command line within the Java code (Mac for example).
 */
public class ImageManipulation {
	private static final boolean SPRITE_DEBUGGING_DOT = false;
	
	private static Logger logger = LoggerFactory.getLogger(ImageManipulation.class);

	// Property giving the ImageMagick home directory (required on non-Windows systems).
	public static final String IMAGEMAGICK_HOME_PROPERTY = "imageMagickHome";	

	// Property indicating whether ImageMagick is installed locally, so no library path needs to be set.
	private static final String IMAGEMAGICK_NONWINDOWS_INSTALL_PROPERTY = "isImageMagickInstalledInLocal";
	
	// Property indicating images should be shrunk if possible, where there is no loss.
	private static final String SHRINK_IMAGES_PROPERTY = "shrinkImages";
	
	// Properties giving the names of the image shrinking commands.
	private static final String JPEGTRAN_CMD_PROPERTY = "jpegtranCmd";
	private static final String PNGCRUSH_CMD_PROPERTY = "pngcrushCmd";
	
	private boolean highestQualityPlease;
	
	public ImageManipulation(boolean highestQualityPlease) {
		this.highestQualityPlease = highestQualityPlease;
	}
	
	/**
	 * Resizes and crops the source image, sending the resulting image
	 * to the specified output file.
	 * 
	 * @param input
	 * @param output		the output file, or null to overwrite the input.
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param targetWidth
	 * @param targetHeight
	 * @param tint
	 * @param annotation
	 * @param quality
	 * @return				true if okay, else false.
	 * @throws WbdException
	 */
	public boolean convert(File input, File output,
				int x, int y, int w, int h,									// crop
				int targetWidth, int targetHeight, 							// resize
				String tint, String annotation,	int quality) throws WbdException {
		return convertWithImageMagick(input, output,
				x, y, w, h,
				targetWidth, targetHeight,
				tint, annotation, quality);
	}
	
	
	/**
	 * Crops the source image using ImageJ, writing the result as a PNG
	 * to the specified output file.
	 * 
	 * @param input
	 * @param output		the output file, or null to overwrite the input.
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param targetWidth
	 * @param targetHeight
	 * @param tint
	 * @param annotation
	 * @param quality
	 * @return				true if okay, else false.
	 * @throws WbdException
	 */
	@SuppressWarnings("deprecation")
	public boolean convertWithImageJ(File input, File output,
				int x, int y, int w, int h,									// crop
				int targetWidth, int targetHeight, 							// resize
				String tint, String annotation,	int quality) throws WbdException {
		
		// Set the output file
		if(output == null)
			output = input;
		
		try {
			Opener opener = new Opener(); 
			ImagePlus image = opener.openImage(input.getAbsolutePath());
			ImageProcessor ip1 = image.getProcessor();
			
			// Eliminate widget of zero or negative width or height.
			if(w <= 0)
				w = image.getWidth();
			if(h <= 0)
				h = image.getHeight();
			// The image itself has no size, so nothing can be cropped.
			if(w <= 0 || h <= 0) {
				logger.warn("Zero widget or height image: " + input.getAbsolutePath());
				return false;
			}

			
			// Crop to our ROI
			ip1.setRoi(x, y, w, h);
			ImageProcessor ip2 = ip1.crop();
	
			// Save to the target.
			ImagePlus image2 = new ImagePlus("newImage", ip2);
			String oPath = output.getAbsolutePath();
			
			PNG_Writer pw = new PNG_Writer();
			// The output is always written as PNG, whatever the output file's extension.
			pw.writeImage(image2, oPath, -1);
			
			return true;
		}
		catch(Exception e) {
			logger.error("Error converting " +  input.getAbsolutePath() + ":");
			logger.error(e.toString(), e);
			return false;
		}
	}
	

	/**
	 * Resizes and crops the source image using ImageMagick, sending the resulting image
	 * to the specified output file.
	 * 
	 * @param input
	 * @param output		the output file, or null to overwrite the input.
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param targetWidth
	 * @param targetHeight
	 * @param tint			"gray" to convert to grayscale.
	 * @param annotation	text drawn onto the image, if not empty.
	 * @param quality		0 to 100, otherwise 75 is used.
	 * @return				true if okay, else false.
	 * @throws WbdException
	 */
	@SuppressWarnings("deprecation")
	public boolean convertWithImageMagick(File input, File output,
				int x, int y, int w, int h,									// crop
				int targetWidth, int targetHeight, 							// resize
				String tint, String annotation,	int quality) throws WbdException {
		
		if(quality < 0 || quality > 100) {
			// Any value outside 0..100, including negative values, falls back to 75.
			quality = 75;
		}
		
		// Set the output file
		if(output == null)
			output = input;
		
		String iwStr = WbdCache.getProperty("isWindows");
		// Only "Y", in any case, means Windows. A missing property means non-Windows.
		boolean isWindows = (iwStr != null && iwStr.toUpperCase().equals("Y"));
		String annotationFont;
		if(isWindows)
			annotationFont = "Times-Roman";
		else
			annotationFont = "Helvetica-Bold";
		
		// Run the ImageMagick convert command.
		Vector<String> params = new Vector<String>();
		params.add(input.getAbsolutePath());
		
		// Crop to our ROI
		if(w > 0 && h > 0 && x >= 0 && y >= 0) {
			params.add("-crop");
			params.add("" + w + "x" + h + "+" + x + "+" + y);
			// +repage clears the offset left by the crop, so later options work on the cropped
			// image alone.
			params.add("+repage");
		}
		
		// Resize
		if(targetWidth > 0 && targetHeight > 0 && (targetWidth != w || targetHeight != h)) {
			params.add("-geometry");
			params.add("" + targetWidth + "x" + targetHeight);
		}
	
		if(tint != null && tint.equals("gray")) {
			
			params.add("-colorspace");
			params.add(tint);		// gray
		}

			
		if(annotation != null && !annotation.equals("")) {
			// For example, x=10 and y=0 give the offset "+15+35".
			String xStr = "" + (x + 5);
			String yStr = "" + (y + 35);
			
			params.add("-stroke");
			params.add("red");
			
			params.add("-fill");
			params.add("pink");
			
			params.add("-font");
			params.add(annotationFont);
	
			params.add("-pointsize");
			params.add("30");
	
			params.add("-annotate");
			params.add("+" + xStr + "+" + yStr);
			
			params.add(annotation);
		}
		
		params.add("-quality");
		params.add("" + quality);
		// convert takes the last argument as the output file, so this must stay last.
		params.add(output.getAbsolutePath());
			
		return execConvert(params);
	}

	
	
	/**
	 * Use ImageMagick convert to create a sprite, and crop to the required size.
	 * 
	 * @param vSpritePieces
	 * @param horizontal
	 * @param reqW
	 * @param reqH
	 * @param spriteAbsolutePath
	 * @param maxLastModified
	 * @return
	 * @throws WbdException
	 */
	public boolean createSprite(Vector<SpritePiece> vSpritePieces, boolean horizontal, int reqW, int reqH,
								String spriteAbsolutePath, long maxLastModified) throws WbdException {
		// Set the output file
		File out = new File(spriteAbsolutePath);
		
		// Return if the existing sprite still current, relative to the modified date of the webtoons.
		if(maxLastModified > 0 && out.exists() && out.lastModified() > maxLastModified) {
			String spritePath = spriteAbsolutePath;
			String webappsDir = NorbeLio.getWebappsDir();
			if(spritePath.startsWith(webappsDir))
				spritePath = spritePath.substring(webappsDir.length());
			// The sprite on disk is newer than every source, so convert is not run. A
			// maxLastModified of 0 or less skips this check and always rebuilds.
			return true;
		}
		
		// If there are no pieces, there is nothing to do
		if(vSpritePieces.size() == 0) {
			// With no pieces, any existing sprite file is left as it is.
			return true;
		}
		
		// Loop through the image pieces building requirement.
		int reqWidth = 0;
		int reqHeight = 0;
		Vector<String> params = new Vector<String>();
		for(SpritePiece piece : vSpritePieces) {
			String file = piece.getImage();
			int x = piece.getX();
			int y = piece.getY();
			int w = piece.getWidth();
			int h = piece.getHeight();


			// A skipped piece adds nothing to reqWidth or reqHeight, so the sprite shrinks instead
			// of leaving a gap.
			if(h <= 0 || w <= 0) {
				logger.debug("Sprite piece has width or height <= 0");
				continue;
			}
			
			// Crop the file from the webtoon.
			params.add("(");
			params.add(file);
			
			// Crop to our ROI, ignoring the aspect ratio
			params.add("-crop");
			params.add("" + w + "x" + h + "+" + x + "+" + y + "!");

			// Tile these images if required		
			if(horizontal) {
				// In a horizontal sprite, piece widths add up. The height is the tallest piece,
				// unless reqH forces a fixed height.
				reqWidth += w;
				if(reqH <= 0) {
					if(h > reqHeight)
						reqHeight = h;
				}
				else {
					reqHeight = reqH;
					boolean tiled = false;
					// Stacks copies vertically until they reach reqH. For example, h=10 and
					// reqH=35 adds clones at y1=10, 20 and 30, giving four copies 40 pixels tall;
					// the final crop trims this to 35. No clone is added when h is already at
					// least reqH.
					for(int y1 = h; y1 < reqH; y1+=h) {
						params.add("(");
						params.add("+clone");
						params.add(")");
						tiled = true;
					}
					if(tiled) {
						params.add("-append");
					}
				}
			}
			else {
				reqHeight += h;
				if(reqW <= 0) {
					if(w > reqWidth)
						reqWidth = w;
				}
				else {
					reqWidth = reqW;
					boolean tiled = false;
					// Same tiling as the horizontal case, but copies are joined side by side. For
					// example, w=16 and reqW=40 gives three copies, 48 pixels wide, which the
					// final crop cuts back to 40.
					for(int x1 = w; x1 < reqW; x1+=w) {
						params.add("(");
						params.add("+clone");
						params.add(")");
						tiled = true;
					}
					if(tiled) {
						params.add("+append");
					}
				}
			}
			// Close this bracket
			params.add(")");
		}		
		
		// Append or prepend the pieces together.
		if(horizontal)
			params.add("+append");
		else
			params.add("-append");
		
		// Set the final crop
		params.add("-crop");
		// Trims the appended strip to the computed size from the top-left corner. This removes any
		// overhang left by tiling. For example, horizontal pieces 20 and 30 wide with reqH=35 give
		// "50x35+0+0!".
		params.add("" + reqWidth + "x" + reqHeight + "+0+0!");

		// Specify the output file
		params.add(spriteAbsolutePath);
			
		// Do the deed
		return execConvert(params);
	}

	/**
	 * Execute the convert command with the specified parameters.
	 * 
	 * @param params	Parameters for the convert command (not including the 'convert' keyword) 
	 */
	private boolean execConvert(Vector<String> params) throws WbdException {
		String iwStr = WbdCache.getProperty("isWindows");
		boolean isWindows = (iwStr != null && iwStr.toUpperCase().equals("Y"));
		String errorFile;
		String env[];
		if(isWindows) {
			env = null;
			// On Windows, convert is found through cmd /c and the inherited environment, not
			// through imageMagickHome.
			params.insertElementAt("cmd", 0);
			params.insertElementAt("/c", 1);
			params.insertElementAt("convert", 2);
			errorFile = "c:\\tooltwist\\WbdImageMagickError.txt";
		}
		else  {
			String imageMagickHome = WbdCache.getProperty(IMAGEMAGICK_HOME_PROPERTY);
			if(imageMagickHome == null) {
				throw new WbdException("Property " + IMAGEMAGICK_HOME_PROPERTY + " not defined in " + WbdCache.getWbdConfigFilename());
			}
			String installationFlag = WbdCache.getProperty(IMAGEMAGICK_NONWINDOWS_INSTALL_PROPERTY);
			// An unset flag is treated as "N", so the lib directory is then required.
			if(installationFlag == null)
				installationFlag = "N";
			
			// Check the $imageMagickHome directory exists
			File homeDir = new File(imageMagickHome);
			if(!homeDir.exists() || !homeDir.isDirectory()) {
				throw new WbdException("Non-directory path specified by " + IMAGEMAGICK_HOME_PROPERTY + " in " + WbdCache.getWbdConfigFilename());
			}

			// Check the application exists
			String convertCmd = imageMagickHome + "/bin/convert";
			File convertFile = new File(convertCmd);
			if(!convertFile.exists() || !convertFile.canExecute()) {
				throw new WbdException("Non-executable cmd " + "$" + IMAGEMAGICK_HOME_PROPERTY + "/bin/convert in " + WbdCache.getWbdConfigFilename());
			}
			
			// ImageMagick is installed somewhere (but not Windows)		
			params.insertElementAt(convertCmd, 0);
			if(installationFlag.toUpperCase().equals("N")) {
				String libPath = imageMagickHome + "/lib";
				File libDir = new File(libPath);
				if(!libDir.exists() || !libDir.isDirectory()) {
					throw new WbdException("Non-directory path specified by " + "$" + IMAGEMAGICK_HOME_PROPERTY + "/lib in " + WbdCache.getWbdConfigFilename());
				}
				// A non-null env array replaces the child's whole environment, so convert sees
				// only these variables. The library path is set only when the installation flag is
				// "N", which is also the default.
				env = new String[]{"MAGICK_HOME=" + imageMagickHome, "DYLD_LIBRARY_PATH="+libPath};
			}
			else
				env = new String[]{"MAGICK_HOME=" + imageMagickHome};
			errorFile = "/norbelio/WbdImageMagickError.txt";
		}
		
		// Now execute it
		String command[] = params.toArray(new String[params.size()]);
		// Built only for the debug log. Arguments are not quoted, so paths with spaces read
		// ambiguously here.
		String commandLine = "";
		for(String s : params)
			commandLine = commandLine + s + " ";
		logger.debug(commandLine);
		Process proc;
		try {
			if(env == null)
				proc = Runtime.getRuntime().exec(command);
			else {
				proc = Runtime.getRuntime().exec(command, env);
			}
		} catch (IOException e) {
			String cmd = "";
			for(String s : command)
				cmd = cmd + s + " ";
			logger.error("IOException while trying to execute " + cmd + ": " + e);
			return false;
		}

		// Capture any error messages from the above command
		try {
			// Each run overwrites the same fixed error file. Standard output is also handed off
			// while the process runs, because an unread pipe can fill and stall convert.
			FileOutputStream fos = new FileOutputStream(errorFile);
			StreamGobbler errorGobbler = new StreamGobbler(
					"convert", proc.getErrorStream(), "ERROR", fos);            
			StreamGobbler outputGobbler = new StreamGobbler(
					"convert", proc.getInputStream(), "OUTPUT", null);
			errorGobbler.start();
			outputGobbler.start();
		}
		catch(IOException e) {
			String cmd = "";
			for(String s : command)
				cmd = cmd + s + " ";
			logger.error("IOException while trying to execute " + cmd + ": " + e);
			new StreamGobbler("convert", proc.getErrorStream(), "ERROR", null).start();
			new StreamGobbler("convert", proc.getInputStream(), "OUTPUT", null).start();
		}
		
		// Wait for the command to complete.
		while(true)
		try {
			// The loop exits only when the process ends. An interrupt is logged and then
			// swallowed, so this call can block indefinitely.
			int exitValue = proc.waitFor();
			if(exitValue != 0) {
				logger.error("Error status: " + exitValue);
			}
			return (exitValue == 0);
		} catch (InterruptedException e) {
			logger.error("Interrupted: Ignoring and waiting");
		}
	}
	
	
	
	/**
	 * Crops each cell of the frame widget from the source image and appends
	 * the pieces horizontally into the output file.
	 * 
	 * @deprecated
	 * @param source
	 * @param output
	 * @param util
	 * @return
	 * @throws WbdException
	 */
	@Deprecated
	public boolean convert(File source, File output, FrameWidgetCellUtil util)  throws WbdException {
		
		// Fire up ImageMagick.
		Vector<String> params = new Vector<String>();
		// The source becomes image 0. Every cell below clones it and crops its own region.
		params.add(source.getAbsolutePath());
		int rows = util.numRows();
		for(int r = 0; r < rows; r++) {
			// Each row always has three cells.
			for(int c = 0; c < 3; c++) {
				FrameWidgetCellUtil.Cell cell = util.getCell(r, c);
				int x = cell.getX();
				int y = cell.getY();
				int w = cell.getW();
				int h = cell.getH();
			
				params.add("(");
				
				// Create a clone of the image
				params.add("-clone"); params.add("0");
				
				// Crop to our ROI
				params.add("-crop");
				params.add("" + w + "x" + h + "+" + x + "+" + y);
				
				// Now close this bracket
				params.add(")");
			}		
		}
		// Removes the uncropped source, so only the cell crops remain. They are joined left to
		// right, rows times three pieces.
		params.add("-delete");
		params.add("0");
		params.add("+append");
	
		params.add(output.getAbsolutePath());
		
		return execConvert(params);
	}
	
	
	/**
	 * Image shrinking is currently disabled; the file is left unchanged.
	 * 
	 * @param imageFile
	 * @return		always false.
	 */
	public boolean shrinkImageFile(File imageFile) throws WbdException {
		// Callers always get false, and the file is never changed.
		return false;
	}

	/**
	 * Execute the specified command.
	 * 
	 * @param cmd	The command and its parameters
	 */
	private boolean exec(Vector<String> cmd) throws WbdException {
		String iwStr = WbdCache.getProperty("isWindows");
		boolean isWindows = (iwStr != null && iwStr.toUpperCase().equals("Y"));
		String errorFile;
		if(isWindows) {
			String env[] = null;
			cmd.insertElementAt("cmd", 0);
			cmd.insertElementAt("/c", 1);
			errorFile = "c:\\WbdSquishError.txt";
		}
		else {
			errorFile = "/tmp/WbdSquishError.txt";
		}
		
		// Now execute it
		String command[] = cmd.toArray(new String[cmd.size()]);
		String commandLine = "";
		for(String s : cmd)
			commandLine = commandLine + s + " ";
		logger.debug(commandLine);
		Process proc;
		try {
			proc = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			logger.error("IOException while trying to execute " + command + ": " + e);
			return false;
		}

		// Capture any error messages from the above command
		try {
			FileOutputStream fos = new FileOutputStream(errorFile);
			StreamGobbler errorGobbler = new StreamGobbler(
					"convert", proc.getErrorStream(), "ERROR", fos);            
			StreamGobbler outputGobbler = new StreamGobbler(
					"convert", proc.getInputStream(), "OUTPUT", null);
			errorGobbler.start();
			outputGobbler.start();
		}
		catch(IOException e) {
			logger.error("IOException while trying to execute " + command + ": " + e);
			new StreamGobbler("convert", proc.getErrorStream(), "ERROR", null).start();
			new StreamGobbler("convert", proc.getInputStream(), "OUTPUT", null).start();
		}
		
		// Wait for the command to complete.
		while(true)
		try {
			int exitValue = proc.waitFor();
			if(exitValue != 0) {
				logger.error("Error status: " + exitValue);
			}
			return (exitValue == 0);
		} catch (InterruptedException e) {
			logger.error("Interrupted: Ignoring and waiting");
		}
	}
}
