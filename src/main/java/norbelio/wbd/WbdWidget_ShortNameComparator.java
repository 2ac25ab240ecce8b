package norbelio.wbd;

import java.util.Comparator;

/**
 * Used to sort widgets into alphabetical order of short name.
 */
public class WbdWidget_ShortNameComparator implements Comparator<WbdWidget>
{
	@Override
    public int compare(WbdWidget instance1, WbdWidget instance2)
    {
		// Uses the natural ordering of the short names; a null short name throws
		// NullPointerException.
		return instance1.getShortName().compareTo(instance2.getShortName());
    }

	


}
