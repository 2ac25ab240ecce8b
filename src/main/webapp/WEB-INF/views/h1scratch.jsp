scratch page: ${msg}
