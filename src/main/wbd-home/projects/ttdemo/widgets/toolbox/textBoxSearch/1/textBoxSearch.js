function textBoxSearchFocus(input) { if (input.value == "%%defaultSearchText%%") input.value = ""; }
