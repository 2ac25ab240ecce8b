if (window.Control && Control.Tabs) new Control.Tabs("%%tabId%%");
