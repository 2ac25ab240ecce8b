<% { %%codeToGetTheFieldValue%% %><textarea name="%%fieldName%%"><%=value == null ? "" : value%></textarea><% } %>
