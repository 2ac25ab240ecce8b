package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This class can be used to insert any code, unchanged, at any position of the page.
 * 
 * @see CodeInserter
 */
public class GenericCodeInserter extends CodeInserter {

	private String code;

	/**
	 * @param codeKey - code with the same non-null key is inserted only once per page.
	 * @param pos - where the code goes.
	 * @param code - the code, inserted as it is.
	 */
	public GenericCodeInserter(String codeKey, CodeInsertionPosition pos, String code)
	{
		super(pos, codeKey);
		this.code = code;
	}

	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	{
		rh.append(code);
	}
}
