// Stand-in for the outside platform's user table, read through its database view "phinza.V.userMaster":
// the rows come from the data file <configDir>/sysUserMaster.xml of the repository stand-in.
package norbelio.stubs.phinza;

/**
 * XPC entity phinza.V.userMaster: select answers &lt;select&gt; with one &lt;sysUserMaster&gt;
 * (userCode, fullname) per user of the platform.
 */
public class UserMasterXpc extends PlatformViewXpc {

	public UserMasterXpc() {
		super("sysUserMaster.xml");
	}
}
