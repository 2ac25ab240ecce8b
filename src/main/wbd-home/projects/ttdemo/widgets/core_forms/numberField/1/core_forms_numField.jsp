<% { %%codeToGetTheFieldValue%% %><input type="number" id="%%id%%" name="%%fieldName%%" value="<%=com.dinaa.data.XData.htmlString(value)%>"/><% } %>
