package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * Code that a widget wants added to the page it is used on, at one position of the page.
 * The controllers add their inserters to a CodeInserterList in getCodeInserters(); the list
 * then writes the code of each position once per page.
 * 
 * @see CodeInsertionPosition
 * @see CodeInserterList
 */
public abstract class CodeInserter {

	private CodeInsertionPosition position;
	private String codeKey;

	/**
	 * @param pos - where the code goes in the page.
	 * @param codeKey - inserters with the same non-null key insert their code only once
	 * 		per page. A null key means the code is inserted for every inserter.
	 */
	protected CodeInserter(CodeInsertionPosition pos, String codeKey) {
		this.position = pos;
		this.codeKey = codeKey;
	}

	public CodeInsertionPosition getPosition() {
		return position;
	}

	public String getCodeKey() {
		return codeKey;
	}

	/**
	 * Write the code into the render helper that collects this position's code.
	 */
	protected abstract void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud) throws WbdException;

	/**
	 * Sort key of the code within its position; lower values come first. Stylesheets come
	 * before script libraries (10), which come before inline scripts (11). Other code has
	 * no preferred place and goes after them.
	 */
	public int ordinal() {
		return 50;
	}
}
