package com.lordavan.paklawai

// Bookmark list items declare no content type.
internal val BookmarkItemNoType: (Any) -> Any? = { null }
