package norbelio.wbd.solr;

/**
 * One facet value from a Solr response, with the number of products that have it.
 */
public class SolrSearchResultFacetCount {
	private String name;
	private int count;

	public SolrSearchResultFacetCount(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
