/* Search header: paging links are plain links, nothing to do. */
