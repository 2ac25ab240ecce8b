<div class="poweredBy" style="font-size:<%=snippetVar_dotSize%>px">Powered by Norbelio <!-- <%=snippetVar_errorMsg%> --></div>
