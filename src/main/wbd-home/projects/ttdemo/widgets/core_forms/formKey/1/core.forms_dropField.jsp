<% { %%codeToGetTheFieldValue%% %><select id="%%id%%" name="%%fieldName%%" form="%%formId%%"><option><%=com.dinaa.data.XData.htmlString(value)%></option></select><% } %>
