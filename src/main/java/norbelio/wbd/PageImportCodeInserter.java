/*
 * Adds a JSP page import directive for a class, given as a Class or its full name, at the IMPORT
 * insertion position.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;

public class PageImportCodeInserter extends CodeInserter {
	private String fullClassName;

	public PageImportCodeInserter(Class<?> clas) {
		super(CodeInsertionPosition.IMPORT, clas.getName());
		this.fullClassName = clas.getName();
	}

	public PageImportCodeInserter(String fullClassName) {
		super(CodeInsertionPosition.IMPORT, fullClassName);
		this.fullClassName = fullClassName;
	}

	@Override
	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
			throws WbdException {

		String codeImport = "<%@page import=\"" + fullClassName + "\"%>\n";
		// An identical directive already in the buffer is not appended again, so the same class is
		// imported only once.
		if (!rh.isExist(codeImport))
			rh.append(codeImport);
	}
}
