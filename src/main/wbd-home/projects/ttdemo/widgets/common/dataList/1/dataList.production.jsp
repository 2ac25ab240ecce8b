<% /* data list: %%rows%% rows of %%columns%% */ %>%%topListData%%%%snippetContent%%%%bottomListData%%
