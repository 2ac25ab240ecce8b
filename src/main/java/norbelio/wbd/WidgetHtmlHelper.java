/*
 * Each method builds its element as one concatenated string; most public getters pass through
 * overload chains down to one fullest overload, which hands its arguments to the private
 * attributes helper, and the addXxx methods only pass that string to rh.append. The class holds no
 * fields, so calls may come in any order, but start and end tags are separate calls and the caller
 * must pair them, including the same level for headers. Empty-value dropping, blank separators and
 * null handling live only in attribute, other and nz, so changes there affect every element.
 */
package norbelio.wbd;

/**
 * Static helpers that build the HTML of widgets.
 * <p>
 * The getXxx methods return the HTML; each addXxx method appends the HTML of the matching
 * getXxx method to a render helper. Attributes come in the order class, id, colspan, other
 * attributes, style, and an attribute whose value is null or "" is left out. Text content is
 * not escaped. The otherAtrb parameters are ready made attribute lists, usually built with
 * createHtmlAtrbFormat.
 */
public final class WidgetHtmlHelper {

	/**
	 * The private constructor blocks instances; all members are static.
	 */
	private WidgetHtmlHelper() {
	}

	/*
	 * ===============================================================
	 * 		Formatting
	 * ===============================================================
	 */

	/**
	 * An attribute, e.g. colspan="2". The value goes in double quotes as it is.
	 */
	public static String createHtmlAtrbFormat(String name, String value) {
		// Unlike the private attribute helper, this never drops an empty value:
		// createHtmlAtrbFormat("alt", null) gives alt="" because nz turns null into "".
		return name + "=\"" + nz(value) + "\"";
	}

	/**
	 * A CSS declaration, e.g. display:none;
	 */
	public static String createHtmlStyleFormat(String name, String value) {
		// A null value still yields the declaration, e.g. createHtmlStyleFormat("width", null)
		// gives "width:;".
		return name + ":" + nz(value) + ";";
	}

	/**
	 * A bare number gets "px" appended ("400" gives "400px"); anything else is returned as it is.
	 */
	public static String getPxFormat(String value) {
		// The pattern needs an optional minus, digits and an optional decimal part after trimming,
		// so " 12.5 " gives "12.5px" and "-3" gives "-3px"; "50%", "12px" and ".5" fail the match
		// and come back untrimmed, and null comes back as null.
		return (value != null && value.trim().matches("-?\\d+(\\.\\d+)?")) ? value.trim() + "px" : value;
	}

	/**
	 * A colour given as 3 or 6 hex digits gets a leading "#" ("6a6a6a" gives "#6a6a6a");
	 * anything else is returned as it is.
	 */
	public static String getHexFormat(String value) {
		// Exactly 3 or 6 hex digits after trimming: "abc" gives "#abc", while "#abc" and the four
		// digits "abcd" are unchanged; an all-digit value such as "123" also counts as hex and
		// gets "#".
		return (value != null && value.trim().matches("[0-9a-fA-F]{3}|[0-9a-fA-F]{6}")) ? "#" + value.trim() : value;
	}

	/**
	 * A link without a scheme gets "http://" in front; paths starting with "/" and
	 * anchors starting with "#" are returned as they are.
	 */
	public static String getHttpFormat(String link) {
		if (link == null || link.equals("") || link.startsWith("/") || link.startsWith("#")
				|| (link.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*")
						&& !link.matches("(?s)[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+:\\d+([/?#].*)?"))) {
			// null and "" return unchanged as well.
			return link;
		}
		return "http://" + link;
	}

	/*
	 * ===============================================================
	 * 		Tables
	 * ===============================================================
	 */

	public static String getTableStart() {
		return getTableStart(null, null, null);
	}

	public static String getTableStart(String cls) {
		return getTableStart(cls, null, null);
	}

	/**
	 * A table without cell padding, cell spacing or border.
	 */
	public static String getTableStart(String cls, String id, String otherAtrb) {
		// The fixed spacing attributes sit in the other slot, so a caller's otherAtrb follows them
		// and style comes last; getTableStart("grid") gives <table class="grid" cellpadding="0"
		// cellspacing="0" border="0">.
		return "<table" + attributes(cls, id, null, "cellpadding=\"0\" cellspacing=\"0\" border=\"0\"" + other(otherAtrb), null) + ">";
	}

	public static String getTableEnd() {
		return "</table>";
	}

	public static String getTRStart() {
		return "<tr>";
	}

	public static String getTREnd() {
		return "</tr>";
	}

	public static String getTDStart() {
		// With every argument null this is plain "<td>".
		return getTDStart(null, null, null, null, null);
	}

	public static String getTDStart(String cls) {
		return getTDStart(cls, null, null, null, null);
	}

	public static String getTDStart(String cls, String id, String colspan, String otherAtrb) {
		return getTDStart(cls, id, colspan, otherAtrb, null);
	}

	public static String getTDStart(String cls, String id, String colspan, String otherAtrb, String style) {
		// colspan is a string placed as given, so "2" gives colspan="2"; null or "" leaves the
		// attribute out.
		return "<td" + attributes(cls, id, colspan, otherAtrb, style) + ">";
	}

	public static String getTDEnd() {
		return "</td>";
	}

	/**
	 * An empty cell.
	 */
	public static String getTableData(String cls) {
		// The cell has only a class, e.g. getTableData("gap") gives <td class="gap"></td>.
		return getTableData(cls, null, null);
	}

	/**
	 * A whole cell with its content.
	 */
	public static String getTableData(String cls, String content, String otherAtrb) {
		// This form has no id, colspan or style; a null content gives an empty cell.
		return getTDStart(cls, null, null, otherAtrb) + nz(content) + getTDEnd();
	}

	public static void addTableStart(WbdRenderHelper rh) {
		rh.append(getTableStart());
	}

	public static void addTableStart(WbdRenderHelper rh, String cls) {
		rh.append(getTableStart(cls));
	}

	public static void addTableStart(WbdRenderHelper rh, String cls, String id, String otherAtrb) {
		rh.append(getTableStart(cls, id, otherAtrb));
	}

	public static void addTableEnd(WbdRenderHelper rh) {
		rh.append(getTableEnd());
	}

	public static void addTRStart(WbdRenderHelper rh) {
		rh.append(getTRStart());
	}

	public static void addTREnd(WbdRenderHelper rh) {
		rh.append(getTREnd());
	}

	public static void addTDStart(WbdRenderHelper rh) {
		rh.append(getTDStart());
	}

	public static void addTDStart(WbdRenderHelper rh, String cls) {
		rh.append(getTDStart(cls));
	}

	public static void addTDStart(WbdRenderHelper rh, String cls, String colspan) {
		// For spanning cells that need no id or extra attributes.
		rh.append(getTDStart(cls, null, colspan, null));
	}

	public static void addTDStart(WbdRenderHelper rh, String cls, String id, String colspan, String otherAtrb) {
		rh.append(getTDStart(cls, id, colspan, otherAtrb));
	}

	public static void addTDStart(WbdRenderHelper rh, String cls, String id, String colspan, String otherAtrb, String style) {
		rh.append(getTDStart(cls, id, colspan, otherAtrb, style));
	}

	public static void addTDEnd(WbdRenderHelper rh) {
		rh.append(getTDEnd());
	}

	public static void addTableData(WbdRenderHelper rh, String cls) {
		rh.append(getTableData(cls));
	}

	public static void addTableData(WbdRenderHelper rh, String cls, String content) {
		rh.append(getTableData(cls, content, null));
	}

	/*
	 * ===============================================================
	 * 		Blocks and text
	 * ===============================================================
	 */

	public static String getDivStart(String cls) {
		return getDivStart(cls, null, null);
	}

	public static String getDivStart(String cls, String id) {
		return getDivStart(cls, id, null);
	}

	public static String getDivStart(String cls, String id, String style) {
		// A div has no colspan or other-attribute slot, only class, id and style.
		return "<div" + attributes(cls, id, null, null, style) + ">";
	}

	public static String getDivEnd() {
		return "</div>";
	}

	public static void addDivStart(WbdRenderHelper rh) {
		// getDivStart(null) yields plain "<div>".
		rh.append(getDivStart(null));
	}

	public static void addDivStart(WbdRenderHelper rh, String cls) {
		rh.append(getDivStart(cls));
	}

	public static void addDivStart(WbdRenderHelper rh, String cls, String id) {
		rh.append(getDivStart(cls, id));
	}

	public static void addDivStart(WbdRenderHelper rh, String cls, String id, String style) {
		rh.append(getDivStart(cls, id, style));
	}

	public static void addDivEnd(WbdRenderHelper rh) {
		rh.append(getDivEnd());
	}

	/**
	 * An empty div drawn by its style alone, e.g. a line.
	 */
	public static void addDiv(WbdRenderHelper rh, String style) {
		// addDiv takes style before content, id and cls, the reverse of getDivStart(cls, id,
		// style), so arguments must not be passed in getDivStart order.
		addDiv(rh, style, null, null, null);
	}

	public static void addDiv(WbdRenderHelper rh, String style, String content, String id, String cls) {
		// addDiv(rh, "height:1px;") appends <div style="height:1px;"></div>.
		rh.append(getDivStart(cls, id, style) + nz(content) + getDivEnd());
	}

	public static String getSpanStart() {
		return getSpanStart(null, null);
	}

	public static String getSpanStart(String cls) {
		return getSpanStart(cls, null);
	}

	public static String getSpanStart(String cls, String id) {
		return "<span" + attributes(cls, id, null, null, null) + ">";
	}

	public static String getSpanEnd() {
		return "</span>";
	}

	public static String getSpan(String cls, String id, String content) {
		return getSpanStart(cls, id) + nz(content) + getSpanEnd();
	}

	public static void addSpanStart(WbdRenderHelper rh) {
		rh.append(getSpanStart());
	}

	public static void addSpanStart(WbdRenderHelper rh, String cls) {
		rh.append(getSpanStart(cls));
	}

	public static void addSpanEnd(WbdRenderHelper rh) {
		rh.append(getSpanEnd());
	}

	public static String getHeaderStart(int level) {
		return getHeaderStart(level, null);
	}

	private static String getHeaderStart(int level, String cls) {
		// The level goes into the tag name unchecked, so the caller must pass the same level to
		// getHeaderEnd for the tags to match.
		return "<h" + level + attributes(cls, null, null, null, null) + ">";
	}

	public static String getHeaderEnd(int level) {
		return "</h" + level + ">";
	}

	public static void addHeaderStart(WbdRenderHelper rh, int level) {
		rh.append(getHeaderStart(level));
	}

	public static void addHeaderStart(WbdRenderHelper rh, int level, String cls) {
		rh.append(getHeaderStart(level, cls));
	}

	public static void addHeaderEnd(WbdRenderHelper rh, int level) {
		rh.append(getHeaderEnd(level));
	}

	public static String getParagraphStart(String cls) {
		// A paragraph takes only a class.
		return "<p" + attributes(cls, null, null, null, null) + ">";
	}

	public static String getParagraphEnd() {
		return "</p>";
	}

	public static String getBoldText(String text) {
		return "<b>" + nz(text) + "</b>";
	}

	public static String getEmphasizedText(String text) {
		return "<em>" + nz(text) + "</em>";
	}

	public static String getBr() {
		return "<br/>";
	}

	public static String getNoneBreakingSpace() {
		return "&nbsp;";
	}

	public static void addNoneBreakingSpace(WbdRenderHelper rh) {
		rh.append(getNoneBreakingSpace());
	}

	/*
	 * ===============================================================
	 * 		Lists
	 * ===============================================================
	 */

	public static String getULStart() {
		return getULStart(null, null);
	}

	private static String getULStart(String cls, String id) {
		// Private; callers reach it through getULStart() or addULStart.
		return "<ul" + attributes(cls, id, null, null, null) + ">";
	}

	public static String getULEnd() {
		return "</ul>";
	}

	public static void addULStart(WbdRenderHelper rh, String cls) {
		rh.append(getULStart(cls, null));
	}

	public static void addULStart(WbdRenderHelper rh, String cls, String id) {
		rh.append(getULStart(cls, id));
	}

	public static void addULEnd(WbdRenderHelper rh) {
		rh.append(getULEnd());
	}

	public static String getLIStart() {
		return getLIStart(null, null, null);
	}

	public static String getLIStart(String cls, String id) {
		return getLIStart(cls, id, null);
	}

	public static String getLIStart(String cls, String id, String style) {
		// No colspan or other-attribute slot for list items.
		return "<li" + attributes(cls, id, null, null, style) + ">";
	}

	public static String getLIEnd() {
		return "</li>";
	}

	public static void addLIStart(WbdRenderHelper rh) {
		rh.append(getLIStart());
	}

	public static void addLIStart(WbdRenderHelper rh, String cls) {
		rh.append(getLIStart(cls, null));
	}

	public static void addLIEnd(WbdRenderHelper rh) {
		rh.append(getLIEnd());
	}

	/*
	 * ===============================================================
	 * 		Links, images, frames and inputs
	 * ===============================================================
	 */

	public static String getHLinkStart(String href) {
		return getHLinkStart(href, null, null, null);
	}

	/**
	 * The start of a link. There is no href attribute when href is empty (e.g. a bookmark).
	 */
	public static String getHLinkStart(String href, String id, String cls, String otherAtrb) {
		return getHLinkStart(href, id, cls, otherAtrb, null, null);
	}

	private static String getHLinkStart(String href, String id, String cls, String otherAtrb, String style, String name) {
		// href goes before class here, unlike the shared order, and an empty href is dropped. The
		// name attribute is joined after otherAtrb; since attribute() starts it with a blank,
		// other() inside attributes keeps it as is, and when both are empty it receives "" and
		// adds nothing. getHLinkStart("/a", null, "nav", null) gives <a href="/a" class="nav">.
		return "<a" + attribute("href", href) + attributes(cls, id, null, other(otherAtrb) + attribute("name", name), style) + ">";
	}

	public static String getHLinkEnd() {
		return "</a>";
	}

	public static String getHLink(String href, String id, String text) {
		return getHLink(href, id, text, null);
	}

	public static String getHLink(String href, String id, String text, String cls) {
		// href is used as given; getHttpFormat is not applied here, so callers format external
		// links first.
		return getHLinkStart(href, id, cls, null) + nz(text) + getHLinkEnd();
	}

	public static void addHLinkStart(WbdRenderHelper rh, String href) {
		rh.append(getHLinkStart(href));
	}

	public static void addHLinkStart(WbdRenderHelper rh, String href, String id) {
		rh.append(getHLinkStart(href, id, null, null));
	}

	public static void addHLinkStart(WbdRenderHelper rh, String href, String id, String cls) {
		rh.append(getHLinkStart(href, id, cls, null));
	}

	public static void addHLinkEnd(WbdRenderHelper rh) {
		rh.append(getHLinkEnd());
	}

	public static void addHLink(WbdRenderHelper rh, String href, String id, String text) {
		rh.append(getHLink(href, id, text));
	}

	public static void addHLink(WbdRenderHelper rh, String href, String id, String text, String cls) {
		rh.append(getHLink(href, id, text, cls));
	}

	public static void addHLink(WbdRenderHelper rh, String href, String id, String text, String cls, String otherAtrb) {
		addHLink(rh, href, id, text, cls, otherAtrb, null, null);
	}

	/**
	 * @param name - the name of the anchor, for bookmarks.
	 */
	public static void addHLink(WbdRenderHelper rh, String href, String id, String text, String cls, String otherAtrb, String style, String name) {
		rh.append(getHLinkStart(href, id, cls, otherAtrb, style, name) + nz(text) + getHLinkEnd());
	}

	public static String getImage(String src) {
		return getImage(src, null);
	}

	public static String getImage(String src, String otherAtrb) {
		// This form sets no class, id or style, only src and the extra attributes.
		return image(src, null, null, otherAtrb, null);
	}

	/**
	 * @param cls - e.g. "default" or "hover" for images swapped when the mouse is over them.
	 */
	public static String getImage(String src, String id, String cls, String style) {
		return image(src, id, cls, null, style);
	}

	private static String image(String src, String id, String cls, String otherAtrb, String style) {
		// src comes before the shared attributes, and an empty src is left out; the tag closes
		// itself with " />".
		return "<img" + attribute("src", src) + attributes(cls, id, null, otherAtrb, style) + " />";
	}

	public static void addImage(WbdRenderHelper rh, String src) {
		rh.append(getImage(src));
	}

	public static void addImage(WbdRenderHelper rh, String src, String id, String cls) {
		rh.append(getImage(src, id, cls, null));
	}

	public static void addImage(WbdRenderHelper rh, String src, String id, String cls, String style) {
		rh.append(getImage(src, id, cls, style));
	}

	public static void addIFrame(WbdRenderHelper rh, String src, String id, String cls, String otherAtrb, String style) {
		// An iframe needs its explicit closing tag, so the element is written whole.
		rh.append("<iframe" + attribute("src", src) + attributes(cls, id, null, otherAtrb, style) + "></iframe>");
	}

	/**
	 * A whole input element, e.g. an image button: getFormInputStart("image", createHtmlAtrbFormat("src", url)).
	 */
	public static String getFormInputStart(String type, String otherAtrb) {
		// Only type and otherAtrb are set; a class or id must be passed inside otherAtrb, e.g.
		// built with createHtmlAtrbFormat.
		return "<input" + attribute("type", type) + other(otherAtrb) + " />";
	}

	/*
	 * ===============================================================
	 * 		Attribute helpers
	 * ===============================================================
	 */

	private static String attributes(String cls, String id, String colspan, String otherAtrb, String style) {
		// Each piece is either "" or starts with one blank, so joining them needs no separators
		// and an element with no attributes gets nothing between its name and ">".
		return attribute("class", cls) + attribute("id", id) + attribute("colspan", colspan) + other(otherAtrb) + attribute("style", style);
	}

	/**
	 * " name=\"value\"", or "" when the value is null or empty.
	 */
	private static String attribute(String name, String value) {
		return (value == null || value.equals("")) ? "" : " " + createHtmlAtrbFormat(name, value);
	}

	/**
	 * The attribute list with one blank in front, or "" when there is none.
	 */
	private static String other(String otherAtrb) {
		// Whitespace only counts as no attributes, so "  " gives "".
		if (otherAtrb == null || otherAtrb.trim().equals("")) {
			return "";
		}
		// A list that already starts with a blank is kept untouched, two blanks included;
		// otherwise exactly one blank goes in front. Trailing blanks are not trimmed.
		return otherAtrb.startsWith(" ") ? otherAtrb : " " + otherAtrb;
	}

	private static String nz(String s) {
		// Keeps content and values from printing as "null" when null is passed.
		return (s == null) ? "" : s;
	}
}
