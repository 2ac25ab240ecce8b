<% { %%codeToGetTheFieldValue%% %><textarea name="%%fieldName%%"><%=value%></textarea><% } %>
