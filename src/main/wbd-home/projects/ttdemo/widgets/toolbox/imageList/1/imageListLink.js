var imageListLinks = {%%hsNavLinks%%};
