<% { %%codeToGetTheFieldValue%% %><select id="%%id%%" name="%%fieldName%%"><option><%=value%></option></select><% } %>
