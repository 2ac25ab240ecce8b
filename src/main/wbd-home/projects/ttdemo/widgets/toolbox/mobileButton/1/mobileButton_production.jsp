<a href="<%=snippetVar_linkUrl%>" data-role="button"><img src="<%=snippetVar_imageUrl%>" alt=""/></a>
