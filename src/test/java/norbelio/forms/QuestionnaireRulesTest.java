package norbelio.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import norbelio.forms.widgets.QuestionnaireWidget;

/**
 * The rules of the shipped "bike" questionnaire (config/questions/questionaire/bike.xml) decide
 * which sections are shown for the answers given.
 */
class QuestionnaireRulesTest {

	/** The visible sections, in order, after giving the answers (name, value, name, value...). */
	private static String visibleSections(String... answers) throws Exception {
		WbdForm form = QuestionnaireWidget.getFormDefinition("bike");
		List<WbdSection> sections = new ArrayList<WbdSection>();
		for (WbdSection section : form.getSections())
			sections.add(section);
		for (int i = 0; i < answers.length; i += 2)
			form.findField("intro", answers[i]).setAnswer(answers[i + 1]);
		String visible = "";
		for (WbdSection section : sections) {
			WbdFormRule rules = section.aggregatedRules();
			if (rules == null || rules.getValue().equals("true"))
				visible += (visible.equals("") ? "" : " ") + section.getName();
		}
		return visible;
	}

	@Test
	void eachRuleTypeShowsTheSectionItJumpsToAndOtherwiseOnlyWhenNoOtherRuleHolds() throws Exception {
		String[][] cases = {
				// and(same, gte) -> road, then gte on intro.budget from road -> premium; not(different) -> racing;
				// and(lte, ne) -> commuter.
				{ "intro road racing commuter premium finish",
						"name", "Fred", "type", "road", "budget", "3500", "distance", "30", "racing", "Y" },
				// or(same, ...) -> mtb; lt -> cheap; gt -> touring; blank -> anonymous; not(different) fails for N.
				{ "intro mtb cheap touring anonymous finish", "type", "mtb", "budget", "500", "distance", "300", "racing", "N" },
				// or(..., eq) -> mtb for a hybrid ridden 0 km; premium stays hidden because road is hidden.
				{ "intro mtb commuter finish", "name", "Jo", "type", "hybrid", "budget", "5000", "distance", "0", "racing", "N" },
				// otherwise
				{ "intro other finish", "name", "Jo", "type", "hybrid", "budget", "1000", "distance", "100", "racing", "N" },
				// Text that is not a number satisfies no numeric rule, so only the blank-name rule holds.
				{ "intro anonymous finish", "type", "hybrid", "budget", "lots", "distance", "many", "racing", "N" } };
		for (String[] c : cases) {
			assertEquals(c[0], visibleSections(java.util.Arrays.copyOfRange(c, 1, c.length)));
		}
	}

	@Test
	void aQuestionnaireIdWithNoDefinitionIsAnError() {
		assertThrows(WbdFormException.class, () -> QuestionnaireWidget.getFormDefinition("nosuch"));
	}
}
