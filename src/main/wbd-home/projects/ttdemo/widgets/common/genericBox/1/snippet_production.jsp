<div class="genericBox"><%=snippetVar_caption%></div>
