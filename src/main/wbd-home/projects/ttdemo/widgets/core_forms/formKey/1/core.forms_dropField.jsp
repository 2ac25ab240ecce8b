<% { %%codeToGetTheFieldValue%% %><select id="%%id%%" name="%%fieldName%%" form="%%formId%%"><option><%=value == null ? "" : value%></option></select><% } %>
