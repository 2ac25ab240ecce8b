// Stand-in for the outside platform's daily sales figures, read through its database view
// "phinza.V.dailySales": the rows come from the data file <configDir>/sysDailySales.xml of the repository stand-in.
package norbelio.stubs.phinza;

/**
 * XPC entity phinza.V.dailySales: select answers &lt;select&gt; with one &lt;sysDailySales&gt;
 * (Date, then the day's figures) per day.
 */
public class DailySalesXpc extends PlatformViewXpc {

	public DailySalesXpc() {
		super("sysDailySales.xml");
	}
}
