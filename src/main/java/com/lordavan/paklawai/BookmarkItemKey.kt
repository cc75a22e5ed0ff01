/*
 * Maps a list index to the key of that item.
 */
package com.lordavan.paklawai

internal class BookmarkItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
