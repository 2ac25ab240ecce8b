package norbelio.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

/**
 * The demo pages "demo-forms" (questionnaire with a section layout, DbForm "contact", XmlForm) and
 * "demo-pojoForm" (PojoFormWidget over ExampleFormProductionHelper) render their fields, in the
 * preview and in the JSP that GeneratorUIM generates (served at /shop).
 */
class FormRenderingTest {

	private static String page(String path) throws Exception {
		WebApp.Reply r = WebApp.get(path);
		assertEquals(200, r.status, r.body);
		return r.body;
	}

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void previewShowsTheFieldsOfEachFormAndTheSectionsTheAnswersOpen() throws Exception {
		String forms = page("/ttsvr/n/demo-forms");
		// the questionnaire's layout: string, yes/no, checkbox and submit widgets bound to its fields
		assertTrue(forms.contains("<input id=\"3_intro_name\" type=\"text\" class=\"ttqAnswer\">"), forms);
		assertTrue(forms.contains("<input name=\"3_intro_racing\" type=\"radio\" class=\"ttqAnswer\" value=\"Y\">"), forms);
		assertTrue(forms.contains("<input type=\"checkbox\" id=\"3_intro_racing\""), forms);
		assertTrue(forms.contains("<input type=\"button\" value=\"Send\"/>"), forms);
		// the section's table adds only what the layout lacks: the label "Your name" is in the layout
		assertEquals(1, count(forms, ">Your name<"), forms);
		assertTrue(forms.contains("<input id=\"3_intro_distance\" type=\"text\" class=\"ttqAnswer\">"), forms);
		assertTrue(forms.contains("<div id=\"3_section_road\" class=\"ttqSection\" style=\"display:none\">"), forms);
		// the DbForm shows the entity's columns with their headings, the XmlForm its sample's tags
		assertTrue(forms.contains("<span class=\"ttqLabel\">E-mail address</span>")
				&& forms.contains("<input id=\"17_main_email\""), forms);
		assertTrue(forms.contains("<input id=\"18_section_surname\""), forms);

		// answers given as parameters open the sections their rules lead to
		forms = page("/ttsvr/n/demo-forms?3_intro_type=road&3_intro_budget=2000");
		assertTrue(forms.contains("<div id=\"3_section_road\" class=\"ttqSection\">"), forms);

		// the Pojo form has one field per getter of the helper's record class
		String pojo = page("/ttsvr/n/demo-pojoForm");
		assertTrue(pojo.contains("<span class=\"ttqLabel\">Key</span>")
				&& pojo.contains("<input id=\"2_example_section_Name\""), pojo);

		// the XPC form has one field per tag of its sample record, not one for the record
		String xpcForm = page("/ttsvr/n/demo-xpcForm");
		assertTrue(xpcForm.contains("<input id=\"2_section_firstName\"") && !xpcForm.contains("2_section_record"), xpcForm);
	}

	@Test
	void generatedJspShowsTheProductionHelpersValues() throws Exception {
		String log = WebApp.demoSite();
		assertTrue(log.contains("Total of 0 generation errors"), log);

		// PojoFormWidget: the first record of ExampleFormProductionHelper, read through its getters
		String pojo = page("/shop/navpoints/demo-pojoForm.jsp");
		assertTrue(pojo.contains("<input type=\"text\" name=\"Name\" value=\"Fred Smith\"/>")
				&& pojo.contains("<input type=\"text\" name=\"Key\" value=\"1\"/>"), pojo);

		String forms = page("/shop/navpoints/demo-forms.jsp");
		// XmlFormWidget: the same helper's record by field name; a field it has no value for is empty
		assertTrue(forms.contains("name=\"firstName\" value=\"Fred\"") && forms.contains("name=\"surname\" value=\"Smith\"")
				&& forms.contains("name=\"addr1\" value=\"\""), forms);
		assertFalse(forms.contains("\"null"), forms);
		assertTrue(forms.contains("<input type=\"text\" name=\"email\" value=\"\"/>"), forms);
		assertTrue(forms.contains("<select id=\"3_intro_name\" name=\"bike_name\" form=\"3_formId\">"), forms);
		assertTrue(forms.contains("<input id=\"3_intro_send\" name=\"send\" value=\"Send\" type=\"submit\""), forms);

		// forms without a helper show the values posted back
		forms = page("/shop/navpoints/demo-forms.jsp?name=Jo&racing=Y&email=jo@example.com");
		assertTrue(forms.contains("<textarea name=\"name\">Jo</textarea>"), forms);
		assertTrue(forms.contains("id=\"3_intro_racing_Y\" name=\"racing\" value=\"Y\" checked/>"), forms);
		assertTrue(forms.contains("<input type=\"checkbox\" name=\"racing\" value=\"Y\" checked/>"), forms);
		assertTrue(forms.contains("<input type=\"text\" name=\"email\" value=\"jo@example.com\"/>"), forms);
		// escaped
		forms = page("/shop/navpoints/demo-forms.jsp?email=x%22%3E%3Cb+id%3Dinj%3E");
		assertTrue(forms.contains("name=\"email\" value=\"x&quot;&gt;&lt;b id=inj&gt;\"/>") && !forms.contains("<b id=inj>"), forms);
	}
}
