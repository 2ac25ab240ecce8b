package norbelio.wbd;

/**
 * A context menu for an element in the designer. WbdRenderHelper.renderContextMenu()
 * currently renders nothing, so a menu carries no items.
 */
public class ContextMenu {
}
