package norbelio.wbd.widgets.forms;

/**
 * Marker interface for widgets that contain other widgets.
 */
public interface IContainerWidget
{
}
