package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The WbdWidgetEditor implementation provides the code to perform
 * the editing operation. There can be many different implementations
 * depending on the interaction with the user.
 *
 */
public interface WbdWidgetEditor {
    /**
     * Returns the result of forwarding to the design page. Servlet or I/O failures propagate to
     * the caller.
     */
    UimResult forwardToDesignPage( DesignerHelper helper, UimHelper uh ) throws DinaaException, ServletException, IOException ;
    
}
