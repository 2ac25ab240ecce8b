/* top menu sub-menus %%defMenuId%% */
