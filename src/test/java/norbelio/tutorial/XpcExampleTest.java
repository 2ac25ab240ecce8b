/*
 * Runs the xpc entity norbelio.tutorial.xpcExample with its select operation as user tester, with
 * an empty list passed to XpcSecurity, and checks that the person names come back in the order
 * Fred, Mary, Bill.
 */
package norbelio.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcSecurity;

class XpcExampleTest {

	@Test
	void answersThePeopleUnderItsEntityName() throws Exception {
		Xpc xpc = new Xpc(new XpcSecurity("tester", Collections.<String>emptyList()));
		xpc.start("norbelio.tutorial.xpcExample", "select");
		XData out = xpc.run();
		XNodes people = out.getNodes("/select/person");
		List<String> names = new ArrayList<String>();
		// next() moves to the following person node before each read, and getText reads that
		// node's name child.
		while (people.next()) {
			names.add(people.getText("name"));
		}
		assertEquals(List.of("Fred", "Mary", "Bill"), names);
	}
}
