package norbelio.wbd;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import com.dinaa.ui.UimData;

/**
 * The code inserters collected from all the widgets of a page, in the order they were added.
 */
public class CodeInserterList {

	private List<CodeInserter> inserters = new ArrayList<CodeInserter>();

	public CodeInserterList() {
	}

	public void add(CodeInserter inserter) {
		inserters.add(inserter);
	}

	public void add(CodeInserter[] arr) {
		for (CodeInserter inserter : arr) {
			inserters.add(inserter);
		}
	}

	/**
	 * Get the code for one position of the page. Of the inserters with the same non-null key
	 * only the first added is used. The code is written in ordinal order, and in the order the
	 * inserters were added where the ordinals are the same.
	 * 
	 * @return the code, or "" if no inserter uses this position.
	 */
	public String getInsertedCode(WbdGenerator generator, CodeInsertionPosition pos, UimData ud) throws WbdException {
		List<CodeInserter> selected = new ArrayList<CodeInserter>();
		HashSet<String> keys = new HashSet<String>();
		for (CodeInserter inserter : inserters) {
			if (inserter.getPosition() != pos) {
				continue;
			}
			String key = inserter.getCodeKey();
			if (key == null || keys.add(key)) {
				selected.add(inserter);
			}
		}
		// List.sort is stable
		selected.sort(new Comparator<CodeInserter>() {
			@Override
			public int compare(CodeInserter a, CodeInserter b) {
				return Integer.compare(a.ordinal(), b.ordinal());
			}
		});

		// All the code of a position goes into one render helper, so an inserter can see
		// what the others have already written.
		WbdRenderHelper rh = new WbdRenderHelper();
		for (CodeInserter inserter : selected) {
			inserter.insertCode(generator, rh, ud);
		}
		return rh.toString();
	}
}
