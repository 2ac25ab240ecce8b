/* top menu %%defMenuId%% */
