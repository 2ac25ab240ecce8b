<% /* dynamic text from page data */ %>
