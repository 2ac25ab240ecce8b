<% { %%codeToGetTheFieldValue%% %><input type="number" id="%%id%%" name="%%fieldName%%" value="<%=value == null ? "" : value%>"/><% } %>
