// Stand-in for a view of the outside platform's database: its select answers the rows of a data file
// in <configDir> of the repository stand-in, read again for each request.
package norbelio.stubs.phinza;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import norbelio.repository.NorbeLio;

/**
 * A platform view answered from &lt;configDir&gt;/fileName: select returns the file's document,
 * &lt;select&gt; with one element per row.
 */
public class PlatformViewXpc implements XpcMethod {
	private final String fileName;

	protected PlatformViewXpc(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public XData runMethod(XpcSecurity credentials, Element input) throws DinaaException {
		String dir = NorbeLio.getCurrentWebapp().getTopLayer().configDirectory("", false);
		try (InputStream in = new FileInputStream(dir + "/" + fileName)) {
			return new XData(in, true);
		} catch (IOException e) {
			throw new DinaaException(e);
		}
	}
}
