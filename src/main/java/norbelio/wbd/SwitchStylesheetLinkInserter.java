package norbelio.wbd;

import org.apache.commons.lang3.StringEscapeUtils;

import com.dinaa.ui.UimData;

/**
 * Links in a brand specific stylesheet on a production page. The brand is taken from the
 * "brand" request parameter when the page is requested (letters, digits and underscores
 * only), otherwise the default brand is used. The stylesheet is prefix + brand + ".css".
 * 
 * @see SwitchStylesheetWidget
 */
public class SwitchStylesheetLinkInserter extends CodeInserter {

	private String finalPrefix;
	private String defaultBrand;

	public SwitchStylesheetLinkInserter(String finalPrefix, String defaultBrand)
	{
		super(CodeInsertionPosition.HEADER, finalPrefix);
		this.finalPrefix = finalPrefix;
		this.defaultBrand = defaultBrand;
	}

	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	{
		String brand = "(request.getParameter(\"brand\") != null && request.getParameter(\"brand\").matches(\"\\\\w+\"))"
				+ " ? request.getParameter(\"brand\") : \"" + StringEscapeUtils.escapeJava(defaultBrand) + "\"";
		rh.append("<link rel=\"stylesheet\" title=\"Stylesheet\" href=\"" + finalPrefix + "<%=" + brand + "%>.css\" type=\"text/css\" media=\"screen\" />\n");
	}

	@Override
	public int ordinal() { return 5; }
}
