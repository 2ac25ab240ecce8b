package norbelio.wbd;

import com.dinaa.data.XData;

/**
 * One entry of the status history of a widget version, as kept in the version's
 * "status=&lt;code&gt;" file:
 * <pre>
 * &lt;widgetStatus&gt;
 *   &lt;statusHistory&gt;
 *     &lt;timeChanged&gt;1700000000000&lt;/timeChanged&gt;  (ms)
 *     &lt;status&gt;pending&lt;/status&gt;
 *     &lt;comment&gt;...&lt;/comment&gt;
 *     &lt;userCode&gt;...&lt;/userCode&gt;
 *     &lt;ipAddress&gt;...&lt;/ipAddress&gt;
 *   &lt;/statusHistory&gt;
 *   ... (oldest first)
 * &lt;/widgetStatus&gt;
 * </pre>
 */
public class WidgetStatusHistory {

	private WbdWidgetStatus status;
	private String comments = "";
	private long changeTime = 0;		// 0 means unknown
	private String ipAddress = "";
	private String userName = "";

	public WidgetStatusHistory(WbdWidgetStatus status) {
		this.status = status;
	}

	public WbdWidgetStatus getStatus() {
		return status;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = (comments == null) ? "" : comments;
	}

	public long getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(long changeTime) {
		this.changeTime = changeTime;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = (ipAddress == null) ? "" : ipAddress;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = (userName == null) ? "" : userName;
	}

	/**
	 * This entry as a statusHistory element, for the caller to wrap in widgetStatus.
	 */
	public String xmlElement() {
		return "  <statusHistory>\n"
			+ "    <timeChanged>" + changeTime + "</timeChanged>\n"
			+ "    <status>" + status.getCode() + "</status>\n"
			+ "    <comment>" + XData.xmlFmt(comments) + "</comment>\n"
			+ "    <userCode>" + XData.xmlFmt(userName) + "</userCode>\n"
			+ "    <ipAddress>" + XData.xmlFmt(ipAddress) + "</ipAddress>\n"
			+ "  </statusHistory>\n";
	}
}
