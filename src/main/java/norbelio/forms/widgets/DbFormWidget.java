/*
 * Builds a form definition from a repository entity. The widget's entity property names a table,
 * and getId returns that name as the form ID. getForm looks the entity up and makes one database
 * field per attribute. No production helper is named for this widget, so both helper methods
 * return null.
 */
package norbelio.forms.widgets;

import com.dinaa.ui.UimData;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.WbdDatabaseField;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormException;
import norbelio.forms.WbdSection;
import norbelio.repository.DDAttribute;
import norbelio.repository.DDEntity;
import norbelio.repository.RepositoryException;
import norbelio.repository.NorbeLio;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;

public class DbFormWidget extends WbdFormWidget {

	final static private String PROPERTY_ENTITY_NAME = "entity";
	
	
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		super.init(instance);
		instance.defineProperty(new WbdStringProperty(PROPERTY_ENTITY_NAME, null, "Table name", ""));
	}
	
	/***
	 * Return the entity name as the form ID.
	 */
	@Override
	public String getId(WbdWidget instance) throws WbdException {
		// The property read here is the one defined in init; its value serves both as the form ID
		// and as the entity looked up in getFormDefinition.
		return instance.getProperty(PROPERTY_ENTITY_NAME, null);
	}
	

	/*
	 * (non-Javadoc)
	 * @see norbelio.forms.WbdFormWidget#getForm()
	 */
	@Override
	public WbdForm getForm(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
		String id = this.getId(instance);
		WbdForm form = this.getFormDefinition(id);
		return form;
	}

	public WbdForm getFormDefinition(String entityName) throws WbdFormException {

		WbdForm form = new WbdForm(entityName);
		
		try {
			DDEntity entity = NorbeLio.findEntity("D", "phinza", entityName);
			// An unknown entity yields null rather than an empty form, so callers of getForm get
			// null in that case.
			if (entity == null)
				return null;
			// All attributes go into one section named main, each wrapped as a WbdDatabaseField
			// with the default value getter, in the order entity.attributes() yields them.
			WbdSection section = form.addSection("main", 1);
			for (DDAttribute attr: entity.attributes()) {
				String name = attr.getName();
				IFieldValueGetter fieldValueGetter = new FieldValueGetter_Default();
				section.addField(new WbdDatabaseField(name, attr, fieldValueGetter));
			}
		} catch (RepositoryException e) {
			// A repository failure is printed and reported as a null form, the same result as an
			// unknown entity.
			System.out.println("error: " + e.toString());
			return null;
		}
		
		
		return form;
	}
	
	/*
	 * (non-Javadoc)
	 * @see norbelio.forms.WbdFormWidget#getProductionHelperName()
	 */
	@Override
	public String getProductionHelperName(WbdWidget instance, UimData ud) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see norbelio.forms.WbdFormWidget#getProductionHelperParams()
	 */
	@Override
	public SnippetParam[] getProductionHelperParams(WbdWidget instance, UimData ud) {
		return null;
	}

}
