%%bottomCode%%
</body>
</html>
