/* drop-down menus */
