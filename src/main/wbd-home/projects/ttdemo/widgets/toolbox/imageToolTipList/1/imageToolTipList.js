/* tooltips of %%imageListId%% */
