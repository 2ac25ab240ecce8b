// Stand-in for the Solr search server (outside this project): answers Solr "select" requests in
// Solr's XML response format, computed from the product file <wbd.home>/solr/products.xml.
package norbelio.stubs.solr;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A small Solr for the shop's product search, mapped at /solr/* (so solrUrl is
 * http://host:port/ttsvr/solr/). GET .../select understands:
 * <ul>
 * <li>q, fq (each fq must match): terms, "phrases", field:value, field:"value", field:prefix*,
 * field:[a TO b] (* open), *:*, -clause, AND, OR and ( ). Bare terms are searched in the text
 * fields. q joins clauses with AND for a dismax-style handler (qt other than "standard"),
 * otherwise with OR, as fq always does. An empty q matches everything;</li>
 * <li>rows (default 10), start, sort ("field asc|desc, ..."; "score" is the number of matching
 * clauses of q);</li>
 * <li>facet=true with facet.field, facet.query, facet.mincount, facet.limit, facet.sort
 * (count, or index/false for by name);</li>
 * <li>qt=spellchecker: spelling suggestions for q, as &lt;response&gt;&lt;arr&gt;&lt;str&gt;, each
 * the query with an unknown word replaced by a near word of the products.</li>
 * </ul>
 * The product file is Solr's update format: &lt;add&gt;&lt;doc&gt;&lt;field name=".."&gt;value&lt;/field&gt;..
 * A field given twice in a product is multi-valued; Category always is (as in the schema).
 */
public class SolrStandInServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String[] TEXT_FIELDS = { "Name", "Description", "Manufacturer", "Category", "SubCategory", "MfrPN", "Platform", "TemplateName" };

	/** One product: field name to its values. */
	private static class Doc extends LinkedHashMap<String, List<String>> {
		private static final long serialVersionUID = 1L;
		float score;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		List<Doc> docs;
		try {
			docs = load(new File(System.getProperty("wbd.home", "target/wbd-home"), "solr/products.xml"));
		} catch (Exception e) {
			throw new ServletException("Cannot read the product file", e);
		}
		res.setContentType("text/xml;charset=UTF-8");
		PrintWriter out = res.getWriter();
		out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<lst name=\"responseHeader\">"
				+ "<int name=\"status\">0</int><int name=\"QTime\">0</int><lst name=\"params\">");
		for (Map.Entry<String, String[]> p : req.getParameterMap().entrySet()) {
			for (String v : p.getValue())
				out.print("<str name=\"" + xml(p.getKey()) + "\">" + xml(v) + "</str>");
		}
		out.print("</lst></lst>\n");
		String q = param(req, "q", "").trim();
		String qt = param(req, "qt", "standard");

		if (qt.equals("spellchecker")) {
			out.print("<arr name=\"suggestions\">");
			for (String s : suggestions(docs, q))
				out.print("<str>" + xml(s) + "</str>");
			out.print("</arr>\n</response>\n");
			return;
		}

		// Select the products
		boolean dismax = !qt.equals("standard");
		List<Doc> hits = new ArrayList<Doc>();
		for (Doc d : docs) {
			boolean ok = q.equals("") || q.equals("*:*") || match(d, q, dismax, true);
			String[] fqs = req.getParameterValues("fq");
			for (int i = 0; ok && fqs != null && i < fqs.length; i++)
				ok = match(d, fqs[i], false, false);
			if (ok)
				hits.add(d);
		}
		sort(hits, param(req, "sort", "score desc"));

		int start = Integer.parseInt(param(req, "start", "0"));
		int rows = Integer.parseInt(param(req, "rows", "10"));
		boolean withScore = param(req, "fl", "").contains("score");
		out.print("<result name=\"response\" numFound=\"" + hits.size() + "\" start=\"" + start + "\">\n");
		for (int i = start; i < hits.size() && i < start + rows; i++) {
			Doc d = hits.get(i);
			out.print("<doc>");
			if (withScore)
				out.print("<float name=\"score\">" + d.score + "</float>");
			for (Map.Entry<String, List<String>> f : d.entrySet()) {
				if (f.getValue().size() > 1 || f.getKey().equals("Category")) {
					out.print("<arr name=\"" + xml(f.getKey()) + "\">");
					for (String v : f.getValue())
						out.print(value(null, v));
					out.print("</arr>");
				} else {
					out.print(value(f.getKey(), f.getValue().get(0)));
				}
			}
			out.print("</doc>\n");
		}
		out.print("</result>\n");

		// Facets over all the hits
		if ("true".equals(req.getParameter("facet"))) {
			int minCount = Integer.parseInt(param(req, "facet.mincount", "0"));
			int limit = Integer.parseInt(param(req, "facet.limit", "100"));
			String facetSort = param(req, "facet.sort", "count");
			out.print("<lst name=\"facet_counts\">\n<lst name=\"facet_queries\">");
			String[] queries = req.getParameterValues("facet.query");
			for (int i = 0; queries != null && i < queries.length; i++) {
				int count = 0;
				for (Doc d : hits)
					count += match(d, queries[i], false, false) ? 1 : 0;
				out.print("<int name=\"" + xml(queries[i]) + "\">" + count + "</int>");
			}
			out.print("</lst>\n<lst name=\"facet_fields\">");
			String[] fields = req.getParameterValues("facet.field");
			for (int i = 0; fields != null && i < fields.length; i++) {
				Map<String, Integer> counts = new TreeMap<String, Integer>();
				for (Doc d : docs) {
					for (String v : values(d, fields[i]))
						counts.put(v, (counts.containsKey(v) ? counts.get(v) : 0) + (hits.contains(d) ? 1 : 0));
				}
				List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
				if (facetSort.equals("count") || facetSort.equals("true"))
					list.sort(new Comparator<Map.Entry<String, Integer>>() {
						@Override
						public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
							return b.getValue() - a.getValue();
						}
					});
				out.print("<lst name=\"" + xml(fields[i]) + "\">");
				int n = 0;
				for (Map.Entry<String, Integer> e : list) {
					if (e.getValue() >= minCount && (limit < 0 || n++ < limit))
						out.print("<int name=\"" + xml(e.getKey()) + "\">" + e.getValue() + "</int>");
				}
				out.print("</lst>");
			}
			out.print("</lst>\n</lst>\n");
		}
		out.print("</response>\n");
	}

	private static String param(HttpServletRequest req, String name, String def) {
		String v = req.getParameter(name);
		return v == null || v.equals("") ? def : v;
	}

	private static List<Doc> load(File file) throws Exception {
		List<Doc> docs = new ArrayList<Doc>();
		NodeList docNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("doc");
		for (int i = 0; i < docNodes.getLength(); i++) {
			Doc d = new Doc();
			NodeList fields = ((Element) docNodes.item(i)).getElementsByTagName("field");
			for (int j = 0; j < fields.getLength(); j++) {
				Element f = (Element) fields.item(j);
				String name = f.getAttribute("name");
				if (!d.containsKey(name))
					d.put(name, new ArrayList<String>());
				d.get(name).add(f.getTextContent().trim());
			}
			docs.add(d);
		}
		return docs;
	}

	private static List<String> values(Doc d, String field) {
		List<String> v = d.get(field);
		return v == null ? Collections.<String>emptyList() : v;
	}

	// ----------------------------------------------------------
	//   Queries
	// ----------------------------------------------------------

	/**
	 * Split a query into clauses, keeping quoted phrases, brackets and parentheses whole.
	 */
	private static List<String> clauses(String query) {
		List<String> list = new ArrayList<String>();
		StringBuffer cur = new StringBuffer();
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			if (c == '\\' && i + 1 < query.length()) {
				cur.append(c).append(query.charAt(++i));
				continue;
			}
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && (c == '(' || c == '['))
				depth++;
			else if (!quoted && (c == ')' || c == ']'))
				depth--;
			if (Character.isWhitespace(c) && !quoted && depth == 0) {
				if (cur.length() > 0)
					list.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		if (cur.length() > 0)
			list.add(cur.toString());
		return list;
	}

	/**
	 * Does a product match a query? Clauses joined by AND (or by the default AND) form a group;
	 * the query matches when any group matches. With countScore the matching clauses are counted
	 * in the product's score.
	 */
	private static boolean match(Doc d, String query, boolean defaultAnd, boolean countScore) {
		boolean any = false, group = true, groupHasPositive = false;
		String op = null;
		int score = 0;
		for (String c : clauses(query)) {
			if (c.equals("AND") || c.equals("OR")) {
				op = c;
				continue;
			}
			boolean and = op != null ? op.equals("AND") : defaultAnd;
			op = null;
			if (!and && groupHasPositive) {
				any |= group;
				group = true;
				groupHasPositive = false;
			}
			boolean negate = c.startsWith("-");
			if (c.startsWith("-") || c.startsWith("+"))
				c = c.substring(1);
			boolean m = clause(d, c);
			if (m && !negate)
				score++;
			group &= negate ? !m : m;
			groupHasPositive |= !negate;
		}
		any |= group;
		if (countScore)
			d.score = score;
		return any;
	}

	private static boolean clause(Doc d, String c) {
		if (c.startsWith("(") && c.endsWith(")"))
			return match(d, c.substring(1, c.length() - 1), false, false);
		if (c.equals("*:*"))
			return true;
		int pos = c.indexOf(':');
		while (pos > 0 && c.charAt(pos - 1) == '\\')
			pos = c.indexOf(':', pos + 1);
		if (pos <= 0 || c.startsWith("\"")) {
			// Free text
			String text = unquote(c).toLowerCase();
			for (String f : TEXT_FIELDS) {
				for (String v : values(d, f)) {
					if (c.startsWith("\"") ? v.toLowerCase().contains(text) : words(v).contains(text))
						return true;
				}
			}
			return false;
		}
		String field = c.substring(0, pos);
		String value = c.substring(pos + 1);
		for (String v : values(d, field)) {
			if (value.startsWith("[") && value.endsWith("]")) {
				String[] range = value.substring(1, value.length() - 1).split(" TO ");
				try {
					double x = Double.parseDouble(v);
					if ((range[0].trim().equals("*") || x >= Double.parseDouble(range[0].trim()))
							&& (range[1].trim().equals("*") || x <= Double.parseDouble(range[1].trim())))
						return true;
				} catch (NumberFormatException e) {
					// Not a number: no match
				}
			} else if (value.endsWith("*") && !value.startsWith("\"")) {
				if (v.toLowerCase().startsWith(value.substring(0, value.length() - 1).toLowerCase()))
					return true;
			} else if (v.equalsIgnoreCase(unquote(value))) {
				return true;
			}
		}
		return false;
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			s = s.substring(1, s.length() - 1);
		return s.replace("\\\"", "\"").replace("\\:", ":");
	}

	private static List<String> words(String text) {
		List<String> list = new ArrayList<String>();
		for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!w.equals(""))
				list.add(w);
		}
		return list;
	}

	private static void sort(List<Doc> hits, String sort) {
		Comparator<Doc> order = null;
		for (String part : sort.split(",")) {
			String[] s = part.trim().split("\\s+");
			final String field = s[0];
			final int direction = s.length > 1 && s[1].equalsIgnoreCase("desc") ? -1 : 1;
			Comparator<Doc> c = new Comparator<Doc>() {
				@Override
				public int compare(Doc a, Doc b) {
					return SolrStandInServlet.compare(sortValue(a, field), sortValue(b, field), direction);
				}
			};
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null)
			hits.sort(order);
	}

	private static Object sortValue(Doc d, String field) {
		if (field.equals("score"))
			return (double) d.score;
		List<String> v = values(d, field);
		if (v.isEmpty())
			return null;
		try {
			return Double.parseDouble(v.get(0));
		} catch (NumberFormatException e) {
			return v.get(0).toLowerCase();
		}
	}

	/**
	 * Missing values sort last in either direction (as Solr's sortMissingLast).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b, int direction) {
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? 1 : -1);
		if (a.getClass() != b.getClass())
			return direction * a.toString().compareTo(b.toString());
		return direction * ((Comparable) a).compareTo(b);
	}

	// ----------------------------------------------------------
	//   Spelling
	// ----------------------------------------------------------

	/**
	 * Up to 5 corrections of the query, best first: the first unknown word replaced by each of its
	 * nearest words (edit distance 2 at most), the other unknown words by their nearest one.
	 */
	private static List<String> suggestions(List<Doc> docs, String query) {
		Map<String, Integer> vocabulary = new HashMap<String, Integer>();
		for (Doc d : docs) {
			for (String f : TEXT_FIELDS) {
				for (String v : values(d, f))
					for (String w : words(v))
						vocabulary.put(w, (vocabulary.containsKey(w) ? vocabulary.get(w) : 0) + 1);
			}
		}
		List<String> terms = words(query);
		List<List<String>> candidates = new ArrayList<List<String>>();
		int first = -1;
		for (int i = 0; i < terms.size(); i++) {
			final String t = terms.get(i);
			List<String> near = new ArrayList<String>();
			if (!vocabulary.containsKey(t)) {
				for (String w : vocabulary.keySet()) {
					if (distance(t, w) <= 2)
						near.add(w);
				}
				// Nearest first, then the more frequent, then by name
				near.sort(new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						int c = Integer.compare(distance(t, a), distance(t, b));
						if (c == 0)
							c = Integer.compare(vocabulary.get(b), vocabulary.get(a));
						return c != 0 ? c : a.compareTo(b);
					}
				});
				if (first < 0 && !near.isEmpty())
					first = i;
			}
			candidates.add(near);
		}
		List<String> result = new ArrayList<String>();
		for (int k = 0; first >= 0 && k < candidates.get(first).size() && k < 5; k++) {
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < terms.size(); i++) {
				List<String> near = candidates.get(i);
				s.append(i > 0 ? " " : "").append(near.isEmpty() ? terms.get(i) : near.get(i == first ? k : 0));
			}
			result.add(s.toString());
		}
		return result;
	}

	private static int distance(String a, String b) {
		int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			prev[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++)
				cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			int[] t = prev;
			prev = cur;
			cur = t;
		}
		return prev[b.length()];
	}

	// ----------------------------------------------------------
	//   Output
	// ----------------------------------------------------------

	/**
	 * A field value typed as Solr writes it: int, float, bool or str.
	 */
	private static String value(String name, String v) {
		String type = "str";
		if (v.matches("-?\\d{1,9}"))
			type = "int";
		else if (v.matches("-?\\d+\\.\\d+"))
			type = "float";
		else if (v.equals("true") || v.equals("false"))
			type = "bool";
		return "<" + type + (name == null ? "" : " name=\"" + xml(name) + "\"") + ">" + xml(v) + "</" + type + ">";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
