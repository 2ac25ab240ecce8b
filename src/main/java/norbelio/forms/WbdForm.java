/*
 * Holds a form's sections in an ordered list and in a name index, and prepares their rules.
 * addSection appends a section and marks the list unsorted; getSections sorts the list before
 * returning it. prepare runs two passes over every rule of every section, setting parameter links
 * and then rule links. It does nothing more until notifyChanged is called again.
 */
package norbelio.forms;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class WbdForm
{
	private Vector<WbdSection> sectionList = new Vector<WbdSection>();
	private Hashtable<String, WbdSection> index = new Hashtable<String, WbdSection>();
	private boolean sorted = false;
	private String id;
	/**
	 * Starts true, so the first prepare call does its work.
	 */
	private boolean hasBeenChanged = true;
	
	public WbdForm(String id)
	{
		this.id = id;
	}
	
	public WbdSection findSection(String name)
	{
		return name == null ? null : index.get(name);
	}
	
	public Iterable<WbdSection> getSections()
	{
		if (!sorted) {
			synchronized (sectionList) {
				Collections.sort(sectionList);
			}
		}
		return sectionList;
	}
	
	public String getId()
	{
		return id;
	}

	public void prepare() throws WbdFormException
	{
		if (hasBeenChanged) {
			// The finish section is added only when the form does not have one yet.
			if (findSection("finish") == null) {
				addSection("finish", 999);
			}
			
			// Fill in the links for the parameters
			for (WbdSection section : getSections()) {
				for (WbdFormRule rule : section.getRules()) {
					rule.pass2_setParameterLinks(this);
				}
			}
			
			// Set the rule links
			for (WbdSection section : getSections()) {
				for (WbdFormRule rule : section.getRules()) {
					rule.pass3_setRuleLinks(this);
				}
			}
			hasBeenChanged = false;
		}
	}

	public WbdSection addSection(String name, int pageNumber) {
		int sequence = sectionList.size();
		WbdSection section = new WbdSection(this, sequence, name, pageNumber);
		sectionList.add(section);
		// A duplicate name replaces the index entry, while the older section stays in the list.
		index.put(name, section);
		sorted = false;
		return section;
	}
	
	
	
	public void notifyChanged()
	{
		hasBeenChanged = true;
	}

	public IFormField findField(String sectionName, String fieldName) {
		WbdSection section = findSection(sectionName);
		if (section != null) {
			return section.findField(fieldName);
		}
		return null;
	}

}
