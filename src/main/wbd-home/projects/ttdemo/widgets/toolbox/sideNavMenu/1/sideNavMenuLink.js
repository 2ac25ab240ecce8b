var sideNavMenuLinks = {%%hsNavLinks%%};
