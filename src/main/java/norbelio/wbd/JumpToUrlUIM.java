package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import norbelio.misc.ServletUiModule;

public class JumpToUrlUIM extends ServletUiModule {
	private static final long serialVersionUID = -36986778815962450L;

	/**
     * Create the object.
     */
	public JumpToUrlUIM() throws UiModuleException {
	}

	/**
     * Forward internally to the URL given by the mandatory "url" input.
     *
     * @param req
     * @param res
     * @param uh
     * @throws ServletException
     * @throws IOException
     * @throws DinaaException
     *
     * @return
     */
    public UimResult appServletCode(HttpServletRequest req, HttpServletResponse res,
    		UimHelper uh)
        throws ServletException, IOException, DinaaException
    {
    	
    	String url = uh.getMandatoryInput("//url");
    	return uh.forward_internal(url);
    }
}
