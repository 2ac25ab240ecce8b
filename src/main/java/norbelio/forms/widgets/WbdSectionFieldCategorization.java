package norbelio.forms.widgets;

import java.util.HashSet;

import norbelio.forms.IFormField;
import norbelio.forms.WbdSection;
import norbelio.wbd.WbdChildIndex;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * Splits a section's fields into three disjoint sets, with precedence: fields in the defined
 * layout first, then default-layout fields, then ignored fields.
 */
public class WbdSectionFieldCategorization {

	private HashSet<String> fieldsInDefinedLayout = new HashSet<String>();
	private HashSet<String> labelsInDefinedLayout = new HashSet<String>();
	private HashSet<String> fieldsInDefaultLayout = new HashSet<String>();
	private HashSet<String> fieldsToIgnore = new HashSet<String>();

	/**
	 * Sort the fields of the section into those in the defined layout,
	 * those in the default layout, and those to be ignored.
	 *
	 * @param generator
	 * @param instance
	 * @param section
	 * @param updateWidgetIfChanged
	 * @return
	 * @throws WbdException
	 */
	public static WbdSectionFieldCategorization categorizeFields(WbdGenerator generator, WbdWidget instance, WbdSection section, 
			boolean updateWidgetIfChanged) throws WbdException {
		
		/*
		 * Go through the defined layout record which fields and labels are in the accepted layout.
		 */
		WbdSectionFieldCategorization lists = new WbdSectionFieldCategorization();
		WbdChildIndex layoutIndex = new WbdChildIndex("layout");
		WbdWidget layoutWidget = instance.findChildByIndex(layoutIndex);
		if(layoutWidget != null) {
			findLabelsAndFields(layoutWidget, lists.labelsInDefinedLayout, lists.fieldsInDefinedLayout);
		}

		/*
		 * The widget may specify a list of fields that are in the default layout.
		 * Check each and see if it still exists.
		 */
		String defaultFields = instance.getProperty("defaultFields", null);
		// The property is a comma-separated list. Items are not trimmed one by one, so "a, b"
		// yields "a" and " b". A trailing comma ends the loop without an empty item.
		String str = defaultFields.trim();
		while(! str.equals("")) {
		    String thisField;
			int pos = str.indexOf(",");
			if(pos < 0) {
				thisField = str;
				str = "";
			} else {
				thisField = str.substring(0, pos);
				str = str.substring(pos + 1);
			}
			
			// Skip this field if it no longer exists
			if(section.findField(thisField) == null) {
				// A name that is no longer in the section is dropped here rather than kept.
				continue;
			}
			
			// Skip this field if it is already in the defined layout
			if(lists.fieldsInDefinedLayout.contains(thisField)) {
				// A placement in the defined layout overrides being listed as a default field.
				continue;
			}

			// Add it as a default field.
			lists.fieldsInDefaultLayout.add(thisField);
		}
		
		/*
		 * The widget may specify a list of fields that are to be ignored.
		 * Check each and see if it still exists.
		 */
		String ignoredFields = instance.getProperty("ignoredFields", null);
		// This list is read after the default list, so a name listed in both stays a default
		// field.
		String str1 = ignoredFields.trim();
		while(! str1.equals("")) {
		    String thisField;
			int pos = str1.indexOf(",");
			if(pos < 0) {
				thisField = str1;
				str1 = "";
			} else {
				thisField = str1.substring(0, pos);
				str1 = str1.substring(pos + 1);
			}
			
			// Skip this field if it no longer exists
			if(section.findField(thisField) == null) {
				continue;
			}
			
			// Skip this field if it is already in the defined layout
			if(lists.fieldsInDefinedLayout.contains(thisField)) {
				continue;
			}

			// Skip this field if it is already in the default layout
			if(lists.fieldsInDefaultLayout.contains(thisField)) {
				continue;
			}

			// Add it as an ignored field.
			lists.fieldsToIgnore.add(thisField);
		}
	
		/*
		 * The remaining fields (not mentioned yet) are either default fields or field to be ignored.
		 */
		boolean addNewFieldsToIgnoreList = instance.getProperty("ignoreNewFields", null).toUpperCase().startsWith("Y");
		Iterable<IFormField> sectionFields = section.getFields();
		for(IFormField f : sectionFields) {
			String name = f.getName();
			
			// Ignore if in the define layout, as a default field, or ignored field
			if(lists.fieldsInDefinedLayout.contains(name)) {
				continue;
			}
			if(lists.fieldsInDefaultLayout.contains(name)) {
				continue;
			}
			if(lists.fieldsToIgnore.contains(name)) {
				continue;
			}

			// It's new. Add it to the list of default fields or the list to be ignored.
			if(addNewFieldsToIgnoreList) {
				lists.fieldsToIgnore.add(name);
			} else {
				lists.fieldsInDefaultLayout.add(name);
			}
		}

		/*
		 * If requested, update the widget.
		 */
		if(updateWidgetIfChanged) {
			// Both properties are rebuilt from the sets in HashSet order. Duplicates collapse,
			// names that no longer exist are dropped, and the stored order may differ from the
			// text that was read.
			defaultFields = "";
			String sep = "";
			for(String fieldName : lists.fieldsInDefaultLayout) {
				defaultFields += sep + fieldName;
				sep = ",";
			}
			instance.setProperty("defaultFields", null, defaultFields);

			ignoredFields = "";
			sep = "";
			for(String fieldName : lists.fieldsToIgnore) {
				ignoredFields += sep + fieldName;
				sep = ",";
			}
			instance.setProperty("ignoredFields", null, ignoredFields);
			
			instance.saveIfRequired(generator);
		}

		return lists;
	}

	
	/**
	 * Recursively collect the names of the labels and fields within a widget.
	 * 
	 * @param instance
	 * @param foundLabels
	 * @param foundFields
	 * @throws WbdException 
	 */
	static void findLabelsAndFields(WbdWidget instance, HashSet<String> foundLabels, HashSet<String> foundFields) throws WbdException {
		WbdWidgetController controller = instance.getController();

		// These two checks are independent, so a controller matching both records the name in both
		// sets.
		if(controller instanceof WbdLabelWidget) {
			String fieldName = instance.getProperty("questionName", null);
			foundLabels.add(fieldName);
		}

		if(controller instanceof WbdFieldWidgetController) {
			String fieldName = instance.getProperty("questionName", null);
			foundFields.add(fieldName);
		}
		
		// Recursion covers every descendant, so fields nested at any depth inside the layout are
		// counted.
		Iterable<WbdChildIndex> indexes = instance.getChildIndexes();
		for(WbdChildIndex index : indexes) {
			WbdWidget child = instance.findChildByIndex(index);
			findLabelsAndFields(child, foundLabels, foundFields);
		}
	}


	/**
	 * Returns the internal set itself, not a copy.
	 */
	public Iterable<String> getFieldsInDefinedLayout() {
		return fieldsInDefinedLayout;
	}


	public Iterable<String> getFieldsInDefaultLayout() {
		return fieldsInDefaultLayout;
	}

	
	public Iterable<String> getFieldsToIgnore() {
		return fieldsToIgnore;
	}
}
