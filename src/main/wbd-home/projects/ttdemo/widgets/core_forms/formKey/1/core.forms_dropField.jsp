<% { %%codeToGetTheFieldValue%% %><select id="%%id%%" name="%%fieldName%%" form="%%formId%%"><option><%=value%></option></select><% } %>
