package norbelio.wbd;

/**
 * This represents a part of an image, to be used in a sprite
 *
 */
public class SpritePiece {

	/**
	 * Serves two roles: a region of a source image (file path and crop box) and its place in a
	 * sprite (final URL and offset). A source piece links to its sprite piece.
	 */
	private String _imageFile;
	private int _x;
	private int _y;
	private int _w;
	private int _h;
	@SuppressWarnings("unused")
	private String source;
	private SpritePiece _spritePiece;
	
    public SpritePiece(String imageFile, int x, int y, int width, int height, String source) 
	{
		_imageFile = imageFile;
		_x = x;
		_y = y;
		_w = width;
		_h = height;
	}

	public String getImage() { return _imageFile; }
	public int getX() { return _x; }
	public int getY() { return _y; }
	public int getWidth() { return _w; }
	public int getHeight() { return _h; }
	
	public static String getKey(String prefix, String imageFile, int x, int y, int width, int height) {
		// getKey("N", "a.png", 0, 0, 16, 16) gives "N:a.png:0:0:16:16".
		return prefix+":"+imageFile+":"+x+":"+y+":"+width+":"+height;
	}

	/**
	 * Set the SpritePiece that represents this as an area within a sprite
	 * @param spritePiece
	 */
	public void setSpritePiece(SpritePiece spritePiece) {
		this._spritePiece = spritePiece;
	}
	/**
	 * Get the SpritePiece that represents this as an area within a sprite
	 * @return
	 */
	public SpritePiece getSpritePiece() {
		// null until setSpritePiece is called.
		return this._spritePiece;
	}
}
