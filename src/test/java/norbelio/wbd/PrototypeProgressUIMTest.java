package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class PrototypeProgressUIMTest {

	@Test
	void showsTheProjectStatisticsInTheValidateView() throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.PrototypeProgressUIM?project=ttdemo");
		assertEquals(200, r.status, r.body);
		assertTrue(r.body.contains("<title>Prototype progress</title>"), r.body);
		String row = r.body.substring(r.body.indexOf("<tr class='countRow'>"), r.body.indexOf("<tr class='countTotal'>"));
		assertTrue(row.contains("<td>ttdemo</td>") && row.contains("<td class='countPerc'>(4%)</td>"), row);
		// pages, widgets, cropped, greyed, annotated, references, references to cropped (ttdemo and its ttskin)
		List<String> numbers = new ArrayList<String>();
		Matcher m = Pattern.compile("<td class='countNum'>([^<]*)</td>").matcher(row);
		while (m.find()) {
			numbers.add(m.group(1));
		}
		assertEquals(List.of("19", "103", "5", "0", "0", "170", "4"), numbers);
	}

	@Test
	void refusesAnUnknownProject() throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.PrototypeProgressUIM?project=nosuch");
		assertEquals(500, r.status);
		assertTrue(r.body.contains("Unknown project: nosuch"), r.body);
	}
}
