<% { %%codeToGetTheFieldValue%% %><input type="text" name="%%fieldName%%" value="<%=value%>"/><% } %>
