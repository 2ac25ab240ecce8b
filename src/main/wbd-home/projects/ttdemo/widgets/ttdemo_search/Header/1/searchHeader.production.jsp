<%
	norbelio.ecommerce.SolrSearchProductionHelper search = (norbelio.ecommerce.SolrSearchProductionHelper) helper;
	if (search != null && search.getResult() != null) {
		int searchPage = search.getCurrentPage();
		int searchPages = search.getNumPages();
%>
<div class="searchHeader">
<%		if (search.getSuggestedSpelling().length > 0) { %>
 <p class="searchSuggestion">Showing results for <b><%= com.dinaa.data.XData.htmlString(search.getSuggestedSpelling()[0]) %></b></p>
<%		} %>
 <p class="searchCount"><%= search.getNumResults() %> results for "<%= com.dinaa.data.XData.htmlString(search.getQuery()) %>"</p>
 <ul class="searchResults">
<%		for (norbelio.wbd.solr.SolrSearchResultDocument doc : search.getResult().getDocuments()) { %>
  <li><%= com.dinaa.data.XData.htmlString(doc.getProperty("Name")) %> <span class="searchPrice"><%= com.dinaa.data.XData.htmlString(doc.getProperty(norbelio.wbd.WbdCache.getProperty("pricingPrefix") + "CartPrice")) %></span></li>
<%		} %>
 </ul>
 <p class="searchPages">Page <%= searchPage %> of <%= searchPages %>
<%		if (searchPage > 1) { %> <a href="<%= com.dinaa.data.XData.htmlString(search.getPageUrl(searchPage - 1)) %>">&lt;&lt; Previous</a><% } %>
<%		if (searchPage < searchPages) { %> <a href="<%= com.dinaa.data.XData.htmlString(search.getPageUrl(searchPage + 1)) %>">Next &gt;&gt;</a><% } %>
 </p>
</div>
<%	} %>
