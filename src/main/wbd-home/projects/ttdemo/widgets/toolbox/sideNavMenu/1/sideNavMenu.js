/* side menu %%navId%% */
