package norbelio.wbd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The page-data sections read by the widgets of one page, in widget tree order.
 * Built by Navpoint.widgetsPagedataSections.
 */
public class PagedataSectionList implements Iterable<PageDataSection> {

	private List<PageDataSection> sections = new ArrayList<PageDataSection>();

	void add(PageDataSection section) {
		sections.add(section);
	}

	public int size() {
		return sections.size();
	}

	@Override
	public Iterator<PageDataSection> iterator() {
		return sections.iterator();
	}
}
