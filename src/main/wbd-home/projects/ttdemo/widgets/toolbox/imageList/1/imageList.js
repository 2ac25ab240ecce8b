/* hover images of %%imageListId%% */
