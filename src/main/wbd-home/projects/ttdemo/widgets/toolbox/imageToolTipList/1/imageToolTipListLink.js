var imageToolTipListLinks = %%hsNavLinks%%;
