package norbelio.wbd;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.image.ImageManipulation;
import norbelio.repository.NorbeLio;


/**
 * Gives each image region of one page widget a place in one of three shared sprite files, or its
 * own file when too large. Only pieces added before generateSprites runs are written.
 */
public class SpriteGenerator {
    private static Logger logger = LoggerFactory.getLogger(SpriteGenerator.class);
    /**
     * Largest side allowed inside a shared sprite. It is also the fixed width of the X-repeatable
     * sprite and the fixed height of the Y-repeatable one.
     */
    private static final int MAX_DIMENSION = 50;
    
    private static final String NO_REPEAT_SUFFIX = "F";
    private static final String X_REPEATABLE_SUFFIX = "X";
    private static final String Y_REPEATABLE_SUFFIX = "Y";
    
    
	private WbdWidget pageWidget;

    /**
     * Non-repeated pieces sit side by side along x, and the offset is the next free x. Pieces 20
     * and 30 wide land at x=0 and x=20, leaving the offset at 50.
     */
    private Vector<SpritePiece> notRepeat_pieces = new Vector<SpritePiece>();
    private int notRepeated_offset = 0;

    /**
     * X-repeatable pieces are stacked along y, one per row, and the offset is the next free y.
     */
    private Vector<SpritePiece> xRepeatable_pieces = new Vector<SpritePiece>();
    private int xRepeatable_offset = 0;
    
    /**
     * Y-repeatable pieces sit side by side along x, one per column, and the offset is the next
     * free x.
     */
    private Vector<SpritePiece> yRepeatable_pieces = new Vector<SpritePiece>();
    private int yRepeatable_offset = 0;

    /**
     * Each entry gets its own file. Its index here equals the numeric suffix from
     * repeatableCounter, which generateSprites relies on when naming files.
     */
    private Vector<SpritePiece> repeatable_pieces = new Vector<SpritePiece>();
    private int repeatableCounter = 0;
    
    /**
     * Keys carry a type prefix, so one region added both as non-repeated and as X-repeatable is
     * stored twice. Oversized images all use the "R" key and so share one separate file.
     */
    private Hashtable<String, SpritePiece> existingSourcePieces = new Hashtable<String, SpritePiece>();

 
    public SpriteGenerator(WbdWidget instance) {
    	this.pageWidget = instance;
	}
	
    
    /**
     * Add this image as a separate repeatable image
     * 
     * @param imageFile
     * @param x
     * @param y
     * @param width
     * @param height
     * @param source
     * @return
     * @throws WbdException 
     */
    public SpritePiece addRepeatableImage(WbdGenerator generator, String imageFile, int x, int y, int width, int height, String source) throws WbdException {

    	// Check if we have already done this sprite
    	String key = SpritePiece.getKey("R", imageFile, x, y, width, height);
    	SpritePiece sourcePiece = existingSourcePieces.get(key);
    	if (sourcePiece != null) {
    		return sourcePiece.getSpritePiece();
    	}
    	
    	// A new image. Add it to the list of source pieces
		sourcePiece = new SpritePiece(imageFile, x, y, width, height, source);
		repeatable_pieces.add(sourcePiece);
		existingSourcePieces.put(key, sourcePiece);
		// The suffix is read before the counter is incremented, so the first separate image is
		// _0.png, matching cnt in generateSprites.
		String suffix = Integer.toString(repeatableCounter);
		String relativePath = "sprite/"+ spriteFilename(pageWidget, suffix);
		generator.lateRegistrationOfAsset(relativePath, true);	// Add it to the list
		String finalUrlForAsset = generator.finalUrlForAsset(relativePath, null, false);
		// A separate file holds only the cropped region, so the piece starts at 0,0.
		SpritePiece spritePiece = new SpritePiece(
				finalUrlForAsset,
				0, 0,
				width, height,
				source);
		repeatableCounter++;
		
		// Add it to the list of pieces, and return the piece that represents this
		// image in the sprite.
		sourcePiece.setSpritePiece(spritePiece);
		return spritePiece;
    }
    

    /**
     * Add this image to a sprite
     * 
     * @param imageFile
     * @param x
     * @param y
     * @param width
     * @param height
     * @param source
     * @return
     * @throws WbdException 
     */
    public SpritePiece addNonRepeatedImage(WbdGenerator generator, String imageFile, int x, int y, int width, int height, String source) throws WbdException {
    	
    	// If this one is too big to store in a sprite, save it as a repeating image
    	if (width > MAX_DIMENSION || height > MAX_DIMENSION) {
    		// Either side over the limit sends the image to its own file.
    		return addRepeatableImage(generator, imageFile, x, y, width, height, source);
    	}

    	// Check if we have already done this sprite
    	String key = SpritePiece.getKey("N", imageFile, x, y, width, height);
    	SpritePiece sourcePiece = existingSourcePieces.get(key);
    	if (sourcePiece != null) {
    		return sourcePiece.getSpritePiece();
    	}
    	
    	// A new image. Add it to the list of source pieces
		sourcePiece = new SpritePiece(imageFile, x, y, width, height, source);
		notRepeat_pieces.add(sourcePiece);
		existingSourcePieces.put(key, sourcePiece);
		String relativePath = "sprite/"+ spriteFilename(pageWidget, NO_REPEAT_SUFFIX);
		generator.lateRegistrationOfAsset(relativePath, true);	// Add it to the list
		String finalUrlForAsset = generator.finalUrlForAsset(relativePath, null, false);
		SpritePiece spritePiece = new SpritePiece(
				finalUrlForAsset,
				notRepeated_offset, 0,
				width, height,
				source);
		notRepeated_offset += width;
		
		// Add it to the list of pieces, and return the piece that represents this
		// image in the sprite.
		sourcePiece.setSpritePiece(spritePiece);
		return spritePiece;
    }

	/**
     * Add this image to a sprite
     * 
	 * @param imageFile
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 * @throws WbdException 
	 */
	public SpritePiece addXRepeatableImage(WbdGenerator generator, String imageFile, int x, int y, int width, int height, String source) throws WbdException {
		// If this one is too big to store in a sprite, save it as a repeating image
		if (width > MAX_DIMENSION) {
			// Only width is limited, because pieces stack vertically and height does not change
			// the sprite width.
			return addRepeatableImage(generator, imageFile, x, y, width, height, source);
		}

		// Check if we have already done this sprite
		String key = SpritePiece.getKey("X", imageFile, x, y, width, height);
		SpritePiece sourcePiece = existingSourcePieces.get(key);
		if (sourcePiece != null) {
			return sourcePiece.getSpritePiece();
		}

		// A new image. Add it to the list of source pieces
		sourcePiece = new SpritePiece(imageFile, x, y, width, height, source);
		xRepeatable_pieces.add(sourcePiece);
		existingSourcePieces.put(key, sourcePiece);
		String relativePath = "sprite/"+ spriteFilename(pageWidget, X_REPEATABLE_SUFFIX);
		generator.lateRegistrationOfAsset(relativePath, true);	// Add it to the list
		String finalUrlForAsset = generator.finalUrlForAsset(relativePath, null, false);
		SpritePiece spritePiece = new SpritePiece(
				finalUrlForAsset,
				0, xRepeatable_offset,
				width, height,
				source);
		xRepeatable_offset += height;
		
		// Add it to the list of pieces, and return the piece that represents this
		// image in the sprite.
		sourcePiece.setSpritePiece(spritePiece);
		return spritePiece;
	}

	  
	/**
	 * Add this image to a Y-repeatable sprite
	 * 
	 * @param imageFile
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 * @throws WbdException 
	 */
	public SpritePiece addYRepeatableImage(WbdGenerator generator, String imageFile, int x, int y, int width, int height, String source) throws WbdException {

		// If this one is too big to store in a sprite, save it as a repeating image
		if (height > MAX_DIMENSION) {
			// Only height is limited, because pieces sit side by side and width does not change
			// the sprite height.
			return addRepeatableImage(generator, imageFile, x, y, width, height, source);
		}

		// Check if we have already done this sprite
		String key = SpritePiece.getKey("Y", imageFile, x, y, width, height);
		SpritePiece sourcePiece = existingSourcePieces.get(key);
		if (sourcePiece != null) {
			return sourcePiece.getSpritePiece();
		}

		// A new image. Add it to the list of source pieces
		sourcePiece = new SpritePiece(imageFile, x, y, width, height, source);
		yRepeatable_pieces.add(sourcePiece);
		existingSourcePieces.put(key, sourcePiece);
		String relativePath = "sprite/"+ spriteFilename(pageWidget, Y_REPEATABLE_SUFFIX);
		generator.lateRegistrationOfAsset(relativePath, true);	// Add it to the list
		String finalUrlForAsset = generator.finalUrlForAsset(relativePath, null, false);
		SpritePiece spritePiece = new SpritePiece(
				finalUrlForAsset,
				yRepeatable_offset, 0,
				width, height,
				source);
		yRepeatable_offset += width;
		
		// Add it to the list of pieces, and return the piece that represents this
		// image in the sprite.
		sourcePiece.setSpritePiece(spritePiece);
		return spritePiece;
	}
	
	/**
	 * 
	 * @param pageInstance
	 * @param suffix	An extra suffix to put at the end, if required.
	 * @return
	 * @throws WbdException 
	 */
	public static String spriteFilename(WbdWidget pageInstance, String suffix) throws WbdException {
		// The suffixes F, X, Y and the numeric ones never collide. Suffix "F" gives
		// <fullPath>_F.png.
		return pageInstance.fullPath()+"_"+suffix+".png";
	}

	/**
	 * Write the sprite files and the separate repeatable images.
	 * 
	 * @param generator
	 * @param highestQualityPlease
	 * @param updateIfCreatedBeforeThisTime
	 * @throws WbdException 
	 */
	public void generateSprites(WbdGenerator generator, boolean highestQualityPlease, long updateIfCreatedBeforeThisTime) throws WbdException {
		ImageManipulation im = new ImageManipulation(highestQualityPlease);

		String noRepeat_relativePath = "sprite/" + spriteFilename(pageWidget, NO_REPEAT_SUFFIX);
		String noRepeatFile = generator.placeForWidgetToStoreAsset(noRepeat_relativePath).getAbsolutePath();
		im.createSprite(
			notRepeat_pieces, 
			true,
			-1, -1, 			// No size change
			noRepeatFile,
			updateIfCreatedBeforeThisTime);
    	
		String xRepeatableRelativePath = "sprite/" + spriteFilename(pageWidget, X_REPEATABLE_SUFFIX);
		String repeatXFile = generator.placeForWidgetToStoreAsset(xRepeatableRelativePath).getAbsolutePath();
		im.createSprite(
			xRepeatable_pieces, 
			false,
			MAX_DIMENSION, -1, 				// Repeatable in the X direction
			repeatXFile,
			updateIfCreatedBeforeThisTime);

		String yRepeatableRelativePath = "sprite/" + spriteFilename(pageWidget, Y_REPEATABLE_SUFFIX);
		String repeatYFile = generator.placeForWidgetToStoreAsset(yRepeatableRelativePath).getAbsolutePath();
		im.createSprite(
			yRepeatable_pieces, 
			true,
			-1, MAX_DIMENSION, 				// Repeatable in the Y direction
			repeatYFile,
			updateIfCreatedBeforeThisTime);
    	
    	// Write each of the repeatable images to its own file.
    	int cnt = 0;
    	// Iterates in insertion order, so cnt reproduces the suffixes handed out by
    	// addRepeatableImage.
    	for (SpritePiece piece : repeatable_pieces) {
    		String suffix = ""+cnt;
    		String repeatableRelativePath = "sprite/" + spriteFilename(pageWidget, suffix);
    		
    		File in = new File(piece.getImage());
    		File out = generator.placeForWidgetToStoreAsset(repeatableRelativePath);
    		cnt++;

			// An existing output modified at or after the given time is kept. A time of 0 forces
			// every file to be rewritten.
			if (updateIfCreatedBeforeThisTime != 0 && out.exists() && out.lastModified() >= updateIfCreatedBeforeThisTime) {
				// Not changed. Nothing to do.
				String path = out.getAbsolutePath();
				String prefix = NorbeLio.getWebappsDir();
				if (path.startsWith(prefix)) {
					path = path.substring(prefix.length());
				}
				continue;
			}

    		// Crop this piece out of the source image and save it
    		int cropX = piece.getX();
    		int cropY = piece.getY();
    		int cropWidth = piece.getWidth();
    		int cropHeight = piece.getHeight();
    		im.convert(
    			in,
    			out,
    			cropX, cropY, cropWidth, cropHeight,	// Crop coords
				-1, -1,							// No size change when saving.
				null,									// No filters
				null,
				100);
    	}
	}
}
