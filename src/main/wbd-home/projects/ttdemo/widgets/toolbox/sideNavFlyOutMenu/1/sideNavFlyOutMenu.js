%%flyOutMenu%%
