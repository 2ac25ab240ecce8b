var imageToolTipListLinks = {%%hsNavLinks%%};
