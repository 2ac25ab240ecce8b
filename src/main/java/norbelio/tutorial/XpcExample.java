package norbelio.tutorial;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import org.w3c.dom.Element;

/**
 * An example XPC method that returns a fixed list of people.
 */
public class XpcExample implements XpcMethod
{

	/**
	 * Return the list of people as XData.
	 */
	@Override
	public XData runMethod(XpcSecurity credentials, Element configElement)
			throws DinaaException
	{
		/*
		 * This is dummy data.
		 */
		String xml =
				"<select>\n" +
					"  <person>\n" +
					"    <name>Fred</name>\n" +
					"  </person>\n" +
					"  <person>\n" +
					"    <name>Mary</name>\n" +
					"  </person>\n" +
					"  <person>\n" +
					"    <name>Bill</name>\n" +
					"  </person>\n" +
				"</select>";


		/*
		 * Create an XData object from the XML, and return it to the caller.
		 */
		XData data = new XData(xml);

		return data;
	}

}
