/*
 * Form field backed by a repository attribute, labelled with the attribute's heading column
 * property.
 */
package norbelio.forms;

import norbelio.repository.DDAttribute;
import norbelio.repository.RepositoryException;

public class WbdDatabaseField extends IFormField
{
	private DDAttribute attr;
	
	public WbdDatabaseField(String id, DDAttribute attr, IFieldValueGetter fieldValueGetter) {
		super(id, fieldValueGetter);
		this.attr = attr;
	}

	@Override
	public String getLabel()
	{
		String attrName = attr.getName();
		try {
			String label = attr.getColumnProperty(DDAttribute.PROPERTY_HEADING, attrName);
			return label;

		} catch (RepositoryException e) {
			// If the heading lookup throws, the attribute's own name becomes the label.
			return attrName;
		}
	}

	@Override
	public String getPreferredWidget() {
		return "core.forms.field";
	}
}
