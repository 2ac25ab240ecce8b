var billboard%%uniqueId%% = {count: %%imgCtr%%, rotatingTime: %%rotatingTime%%, pauseTime: %%pauseTime%%};
