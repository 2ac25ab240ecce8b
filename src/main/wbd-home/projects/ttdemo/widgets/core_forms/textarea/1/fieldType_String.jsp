<% { %%codeToGetTheFieldValue%% %><textarea name="%%fieldName%%"><%=com.dinaa.data.XData.htmlString(value)%></textarea><% } %>
