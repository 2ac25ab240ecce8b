// Stand-in for the outside platform's user table, read through its database view "phinza.V.userMaster":
// the rows come from the data file <configDir>/sysUserMaster.xml of the repository stand-in.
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
 * XPC entity phinza.V.userMaster: select answers &lt;select&gt; with one &lt;sysUserMaster&gt;
 * (userCode, fullname) per user of the platform.
 */
public class UserMasterXpc implements XpcMethod {

	@Override
	public XData runMethod(XpcSecurity credentials, Element input) throws DinaaException {
		String dir = NorbeLio.getCurrentWebapp().getTopLayer().configDirectory("", false);
		try (InputStream in = new FileInputStream(dir + "/sysUserMaster.xml")) {
			return new XData(in, true);
		} catch (IOException e) {
			throw new DinaaException(e);
		}
	}
}
