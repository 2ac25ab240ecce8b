package norbelio.wbd;

/**
 * The kind of a stored (root) widget. It is saved in conf.xml as
 * <code>&lt;widgetType&gt;</code> holding the lower-case constant name, e.g. "template".
 */
public enum WidgetType {
	/** An ordinary widget made in the designer: a page, zone, image... */
	ROOT,
	/** A library widget implemented by a controller; the designer previews rather than edits it. */
	PRIMITIVE,
	/** A primitive widget that is hidden from the widget tree. */
	SILENT_PRIMITIVE,
	/** A widget that is cloned to make new widgets; the clones are ROOT widgets. */
	TEMPLATE
}
