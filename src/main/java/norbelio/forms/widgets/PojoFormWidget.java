/*
 * Builds a form by inspecting the records that a POJO production helper returns. getForm creates
 * the helper class named in the productionHelper property, prefetches, and takes the first record.
 * It then adds one field for each no-argument get method declared on that record's class, choosing
 * a widget and a value getter from the return type. The record's class name is written back into
 * the recordType property, which the FieldValueGetter_Pojo classes later read to generate JSP
 * code, so getForm has to run before those getters.
 */
package norbelio.forms.widgets;

import com.dinaa.ui.UimData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Properties;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.IFormPojoProductionHelper;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormDefinitionException;
import norbelio.forms.WbdSection;
import norbelio.forms.WbdSimpleField;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdProperty;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;

public class PojoFormWidget extends WbdFormWidget {
	
	/*
	 * Properties
	 */
	// A property to hold the full classname of the production helper.
	final static private String PROPERTY_PRODUCTION_HELPER = "productionHelper";
	/**
	 * Package-private so the FieldValueGetter_Pojo classes in this package can read the record
	 * class that getForm stores.
	 */
	final static String PROPERTY_RECORD_CLASS = "recordType";

	
	@Override
	public void init(WbdWidget instance) throws WbdException {
		
		// Call the superclass
		super.init(instance);
		
		// Add the PROPERTY_PRODUCTION_HELPER property
		instance.defineProperty(new WbdStringProperty(
				PROPERTY_PRODUCTION_HELPER,
				null,
				"Prod. helper",
				""));

		// Add the PROPERTY_RECORD_CLASS property
		WbdStringProperty recordClassProperty = new WbdStringProperty(
				PROPERTY_RECORD_CLASS,
				null,
				"Record type",
				"");
		recordClassProperty.setDisplayMode(WbdProperty.DisplayMode.DISPLAY);
		instance.defineProperty(recordClassProperty);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * norbelio.forms.WbdFormWidget#getForm(norbelio.wbd.WbdGenerator
	 * , norbelio.wbd.WbdWidget, com.dinaa.ui.UimData)
	 */
	@Override
	public WbdForm getForm(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
		
		// Create an instance of the production helper
		String productionHelperClassname = instance.getProperty(PROPERTY_PRODUCTION_HELPER, null);
		// A missing or empty helper class name stops form building before any reflection is
		// attempted.
		if (productionHelperClassname == null || productionHelperClassname.equals(""))
			throw new WbdFormDefinitionException("No production helper classname specified");
		WbdProductionHelper ph = this.instantiateProductionHelper(instance, productionHelperClassname);

		// This cast holds because instantiateProductionHelper rejects classes that do not
		// implement IFormPojoProductionHelper.
		IFormPojoProductionHelper list = (IFormPojoProductionHelper) ph;
		Object record;
		// Any failure in this block, including the empty-result exception thrown inside it, is
		// replaced by a WbdFormDefinitionException with the generic message below.
		try {
			// Prefetch the records to display
			ph.preFetch(ud);
			
			// Get the first record
			boolean more = list.nextRecord();
			if (! more)
				throw new WbdFormDefinitionException("Production helper did not return a record");
			record = list.getCurrentRecord();
			
			// Remember the record class, for the JSP to get the correct attribute name
			String recordClass = record.getClass().getName();
			// Only the first record's runtime class is recorded, and the generated JSP casts the
			// current record to this class.
			instance.setProperty(PROPERTY_RECORD_CLASS, null, recordClass);
		} catch (Exception e) {
			throw new WbdFormDefinitionException("Error getting record from production helper");
		}
		
		// Create a form definition
		WbdForm form = new WbdForm("pojo");

		// Create a section. There could be more than one later on, perhaps.
		String formName = instance.getProperty("formName", null);
		// For a formName of order, the section is order_section, with sequence 0.
		WbdSection section = form.addSection(formName + "_section", 0);
		
		// Add fields for each of the getXxxxx() methods on the record passed back
		Class<? extends Object> classDef = record.getClass();
		// getDeclaredMethods sees only the methods declared on the record's own class, not
		// inherited ones, and returns them in no fixed order, so field order can vary.
		for(Method m : classDef.getDeclaredMethods()) {
			String name = m.getName();
			if (name.equals("getClass"))
				continue;
			// Only zero-argument methods starting with get become fields; setters, is methods and
			// getters taking parameters are ignored.
			if (name.startsWith("get") && m.getParameterTypes().length == 0) {
				// Add a field for this getXxxx method
				name = name.substring(3);	// Remove 'get'
				String label = this.camelisedToLabel(name, true);
				
				// Find a widget to use
				Class<?> returnType = m.getReturnType();
				if (returnType == void.class)
					continue;
				IFieldValueGetter fieldValueGetter = this.getFieldFieldValueGetter(returnType);
				String preferredWidget = "";
				
				preferredWidget = getPreferredWidgetForType(returnType);

				section.addField(new WbdSimpleField(name, label, preferredWidget, fieldValueGetter));
			}
		}
		
		return form;
	}
	
	/**
	 * Arrays and ArrayList map to the dropdown widget, primitive boolean to a checkbox, the listed
	 * numeric types to a number field, and String and every unmatched type to the plain field;
	 * boxed Boolean is not matched and falls through to the plain field.
	 */
	private static String getPreferredWidgetForType(Class<?> returnType) {
		if (returnType.isArray()) {
			// For the time being, add the dropdown/listbox as an example
			return "core.forms.dropField";
		}
		if (returnType == String.class) {
			return "core.forms.field";
		}
		if (returnType == boolean.class) {
			return "core.forms.checkboxField";
		}
		if (returnType == Double.class
				|| returnType == double.class
				|| returnType == long.class
				|| returnType == Long.class
				|| returnType == int.class
				|| returnType == Integer.class
				|| returnType == short.class) {
			return "core.forms.numberField";
		}
		
		if (returnType == ArrayList.class) {
			return "core.forms.dropField";
		}
		
		return "core.forms.field";
	}
	
	/**
	 * Picks the getter that generates the JSP for the field. Strings, primitive booleans and array
	 * or ArrayList values get their POJO getters, and every other type, numbers included, gets
	 * FieldValueGetter_Default, which reads formList.getFieldValue instead of the record.
	 */
	private static IFieldValueGetter getFieldFieldValueGetter(Class<?> returnType) {
		if (returnType == String.class)
			return new FieldValueGetter_PojoString();
		if (returnType == void.class)
			return new FieldValueGetter_PojoBoolean();
		if (returnType == boolean.class)
			return new FieldValueGetter_PojoBoolean();
		if (returnType == ArrayList.class || returnType.isArray())
			return new FieldValueGetter_PojoComboBox();

		// TODO:- Make the others work
		return new FieldValueGetter_Default();
	}
	
	private WbdProductionHelper instantiateProductionHelper(WbdWidget instance, String className) throws WbdFormDefinitionException {
		try {
			Class<?> tmpClass = Class.forName(className);
			// Both checks run before construction, so a class of the wrong kind fails with a
			// specific message and is never created.
			if (!WbdProductionHelper.class.isAssignableFrom(tmpClass))
				throw new WbdFormDefinitionException(
						"Production helper does not extend " + WbdProductionHelper.class.getName());
			if (!IFormPojoProductionHelper.class.isAssignableFrom(tmpClass))
				throw new WbdFormDefinitionException(
						"Production helper does not implement " + IFormPojoProductionHelper.class.getName());
			
			// Find the constructor which gets Properties
			Constructor<?> constructor = null;
			// Only public constructors are searched, and the first one taking exactly one
			// Properties argument is used.
			for (Constructor<?> candidate : tmpClass.getConstructors()) {
				Type parameterTypes[] = candidate.getGenericParameterTypes();
				if (parameterTypes.length == 1
						&& parameterTypes[0] == Properties.class){
					constructor = candidate;
					break;
				}
			}
			if (constructor == null)
				throw new WbdFormDefinitionException(
						"Production helper does not have required constructor");

			// Call the constructor passing in an empty set of properties
			Object [] params = { new Properties() };
			// The helper is given a fresh, empty Properties object.
			WbdProductionHelper productionHelper = (WbdProductionHelper) constructor.newInstance(params);
			return productionHelper;
			
		} catch (ClassNotFoundException e) {
			throw new WbdFormDefinitionException("Unknown production helper class: " + className);
			
		} catch (IllegalArgumentException e) {
			throw new WbdFormDefinitionException("Internal error - exception should not occur: " + e);

		} catch (WbdFormDefinitionException e) {
			throw e;

		} catch (Exception e) {
			throw new WbdFormDefinitionException("Error creating production helper: " + e);
		}
	}		


	/*
	 * (non-Javadoc)
	 * @see
	 * norbelio.forms.WbdFormWidget#getId(norbelio.wbd.WbdWidget)
	 */
	@Override
	public String getId(WbdWidget instance) throws WbdException {
		// Every POJO form reports the same ID, whatever its properties.
		return "formWidget";
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * norbelio.forms.WbdFormWidget#getProductionHelperName
	 * (norbelio.wbd.WbdWidget, com.dinaa.ui.UimData)
	 */
	@Override
	public String getProductionHelperName(WbdWidget instance, UimData ud) throws WbdException {
		String productionHelperClassname = instance.getProperty(PROPERTY_PRODUCTION_HELPER, null);
		if (productionHelperClassname == null || productionHelperClassname.equals(""))
			return "";
		return productionHelperClassname;
	}

	@Override
	public SnippetParam[] getProductionHelperParams(WbdWidget instance, UimData ud) {
		return null;
	}

}
