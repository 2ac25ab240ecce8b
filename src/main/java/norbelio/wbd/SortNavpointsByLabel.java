/*
 * Orders navpoints by comparing their labels with compareTo.
 */
package norbelio.wbd;

import java.util.Comparator;

public class SortNavpointsByLabel implements Comparator<Navpoint> {

	@Override
	public int compare(Navpoint np1, Navpoint np2) {
		int rv = np1.getLabel().compareTo(np2.getLabel());
		return rv;
	}

}
