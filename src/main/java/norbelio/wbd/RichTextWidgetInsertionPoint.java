package norbelio.wbd;

import java.util.Vector;

/**
 * One {{name}} marker. The offset is the position of its opening "{{".
 */
class RichTextWidgetInsertionPoint
{
	private int offset;
	private String name;
	
	private RichTextWidgetInsertionPoint(int offset, String name)
	{
		this.offset = offset;
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public static Iterable<RichTextWidgetInsertionPoint> scan(String text)
	{
		Vector<RichTextWidgetInsertionPoint> list = new Vector<RichTextWidgetInsertionPoint>();
		int i = 0;
		while (true) {
			int s = text.indexOf("{{", i);
			if (s < 0) {
				return list;
			}
			// Searching from s+3 means a name always has at least one character.
			int e = text.indexOf("}}", s + 3);
			if (e < 0) {
				return list;
			}
			
			// Check that the name contains only letters, digits or underscores
			boolean valid = true;
			String name = text.substring(s+2, e);
			for (int cnt = 0; cnt < name.length(); cnt++) {
				char c = name.charAt(cnt);
				if (c == '_') continue;
				if (Character.isLetterOrDigit(c)) continue;
				valid = false;
				break;
			}
			if (!valid) {
				// Moves on to one character past the start of the rejected "{{". A valid "{{"
				// inside the rejected span is still found.
				i = s + 1;
				continue;
			}
				
			RichTextWidgetInsertionPoint insertionPoint = new RichTextWidgetInsertionPoint(s, name);
			
			/* Add the point to the list. If we have multiple points,
			 * insert them at the start of the list, so when we work through
			 * the list and replace them we don't affect the offsets
			 * we're yet to process. ie process them in reverse order.
			 */
			list.insertElementAt(insertionPoint, 0);
			i = e + 2;
		}
	}

	public String sustituteInCode(String text, String insertedCode)
	{
		// Removes name.length()+4 characters. For example, "{{ab}}" at offset 3 keeps text[0..3)
		// and skips 6 characters. The text passed in must be the text that was scanned.
		return text.substring(0, offset)
				+ insertedCode
				+ text.substring(offset + name.length() + 4);
	}

}
