<% { %%codeToGetTheFieldValue%% %><input type="checkbox" name="%%fieldName%%" value="Y" <%="Y".equals(value) ? "checked" : ""%>/><% } %>
