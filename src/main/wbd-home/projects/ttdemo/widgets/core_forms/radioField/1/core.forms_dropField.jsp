<% { %%codeToGetTheFieldValue%% %><select id="%%id%%" name="%%fieldName%%"><option><%=value == null ? "" : value%></option></select><% } %>
