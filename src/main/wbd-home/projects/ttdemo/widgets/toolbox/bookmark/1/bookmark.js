function bookmarkPage(name) { alert("Bookmark " + name); return false; }
