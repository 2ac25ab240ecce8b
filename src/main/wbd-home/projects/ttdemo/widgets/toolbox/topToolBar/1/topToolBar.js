/* drop-downs of %%toolbarid%% */
%%dropDownMenu%%
