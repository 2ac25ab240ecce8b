<% /* example form: records of ExampleXmlFormProductionHelper */ %>
<div class="exampleForm">
