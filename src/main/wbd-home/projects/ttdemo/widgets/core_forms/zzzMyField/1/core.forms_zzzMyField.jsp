<% { %%codeToGetTheFieldValue%% %><input type="text" name="%%fieldName%%" value="<%=value == null ? "" : value%>"/><% } %>
