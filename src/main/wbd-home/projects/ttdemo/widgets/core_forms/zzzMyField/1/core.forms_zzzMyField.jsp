<% { %%codeToGetTheFieldValue%% %><input type="text" name="%%fieldName%%" value="<%=com.dinaa.data.XData.htmlString(value)%>"/><% } %>
