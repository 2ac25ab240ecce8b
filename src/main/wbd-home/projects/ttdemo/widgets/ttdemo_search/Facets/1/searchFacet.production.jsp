<%
	norbelio.ecommerce.SolrSearchProductionHelper facets = (norbelio.ecommerce.SolrSearchProductionHelper) helper;
	if (facets != null && facets.getResult() != null) {
%>
<div class="searchFacet">
 <h3>Category</h3><%= facets.getCategoryListHtml() %>
 <h3>Brand</h3><%= facets.getManufacturerListHtml() %>
 <h3>Price</h3><ul><%= facets.getCartPriceListHtml() %></ul>
 <h3>Platform</h3><ul><%= facets.getPlatformListHtml() %></ul>
</div>
<%	} %>
