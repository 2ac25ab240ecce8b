<% /* product list */ %>
