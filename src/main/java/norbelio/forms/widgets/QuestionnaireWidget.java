/*
 * Builds a form definition from a questionnaire XML file and hands it to the form widget
 * machinery. The widget stores the questionnaire id in a property, and getForm passes it to
 * getFormDefinition. That method finds the file under the top layer's config directory, then reads
 * each section in order. Question names in a section are resolved through a QuestionCache, and
 * rule elements are parsed with their jump targets; the finished form is then prepared. Any
 * failure while reading comes back as a WbdFormException that names the file.
 */
package norbelio.forms.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;

import java.io.FileInputStream;
import java.io.InputStream;

import norbelio.forms.IFormField;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormException;
import norbelio.forms.WbdFormRule;
import norbelio.forms.WbdSection;
import norbelio.forms.questionnaire.QuestionCache;
import norbelio.repository.RepositoryException;
import norbelio.repository.TProject;
import norbelio.repository.NorbeLio;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;

/**
 * Displays a questionnaire.
 */

public class QuestionnaireWidget extends WbdFormWidget {

	/**
	 * The property value is also the file name stem, so id "intro" is read from
	 * ".../questions/questionaire/intro.xml".
	 */
	protected static final String PROPERTY_QUESTIONNAIRE_ID = "questionnaireId";


	@Override
	protected void init(WbdWidget instance) throws WbdException {
		super.init(instance);
		instance.defineProperty(new WbdStringProperty(PROPERTY_QUESTIONNAIRE_ID, null, "Questionnaire Id", ""));
	}


	@Override
	public String getId(WbdWidget instance) throws WbdException {
		// getForm and the file lookup both use this raw property value.
		return instance.getProperty(PROPERTY_QUESTIONNAIRE_ID, null);
	}
	
	

	@Override
	public WbdForm getForm(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {

		// Read the file with the form definition
		String id = getId(instance);
		WbdForm form = getFormDefinition(id);
		return form;
	}

	

	/**
	 * Read a XML document form, and create a WbdForm definition.
	 * 
	 * @throws WbdFormException
	 */
	public static WbdForm getFormDefinition(String questionnairId) throws WbdFormException {
		WbdForm form = new WbdForm(questionnairId);
		
		QuestionCache cache = new QuestionCache();
		// The cache must be loaded before the loop below calls getQuestion.
		cache.checkLoaded();
		String file = null;
		try {
			file = getDefinitionFile(questionnairId);
			// The finally block closes the stream even when XData fails to parse it.
			InputStream is = new FileInputStream(file);
			XData def;
			try {
				def = new XData(is);
			} finally {
				is.close();
			}
			XNodes sections = def.getNodes("/*/section");
			int sequence = 0;
			while (sections.next()) {
				String sectionName = sections.getText("name");
				if (sectionName.equals("finish")) {
					throw new WbdFormException("Section uses reserved name 'finish'");
				}
				String pageStr = sections.getText("page");
				// A missing or non-numeric page, for example "two", leaves the section on page 0.
				int page = 0;
				if (pageStr != null) {
					try {
						page = Integer.parseInt(pageStr);
						
					} catch (NumberFormatException e) {
						// Ignore
					}
				}
				
				// Create a section
				WbdSection section = form.addSection(sectionName, page);
				
				// Add any question fields
				XNodes questions = sections.getNodes("./question");
				while (questions.next()) {
					// The element text is a question name, and the shared cache turns it into a
					// field.
					String questionName = questions.getText(".");
					IFormField question = cache.getQuestion(questionName);
					section.addField(question);
				}
				
				// Add any rules 
				XNodes rules = sections.getNodes("./rule");
				// The rule index restarts at 0 for each section and is passed to parseRule.
				int cntRule = 0;
				while (rules.next()) {
					// The jump target is read separately and set on the rule after parsing.
					String jump = rules.getText("jump");
					WbdFormRule rule = WbdFormRule.parseRule(section, rules, cntRule, null);
					rule.setJumpTo(jump);
					section.addRule(rule);
					cntRule++;
				}
				
				sequence++;
			}
			
		} catch (Exception e) {
			// If getDefinitionFile itself threw, file is still null and the message reads "Error
			// reading null: ...". The original stack trace is copied onto the new exception.
			WbdFormException exception = new WbdFormException("Error reading "+file+": " + e.toString());
			exception.setStackTrace(e.getStackTrace());
			throw exception;
		}
		
		// prepare runs only once every section has been read, and is skipped on any error.
		form.prepare();
		return form;
	}
	
	private static String getDefinitionFile(String id) throws RepositoryException {
		TProject layer = NorbeLio.getCurrentWebapp().getTopLayer();
		String path = layer.configDirectory("questions/questionaire", true);
		// Builds the path from the config directory, the id and ".xml".
		return path+"/"+id+".xml";
	}



	@Override
	public String getProductionHelperName(WbdWidget instance, UimData ud) {
		// There is no production helper for this widget.
		return null;
	}

	@Override
	public SnippetParam[] getProductionHelperParams(WbdWidget instance, UimData ud) {
		return null;
	}

}
