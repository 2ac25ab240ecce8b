<% { %%codeToGetTheFieldValue%% %><select id="%%id%%" name="%%fieldName%%"><option><%=com.dinaa.data.XData.htmlString(value)%></option></select><% } %>
