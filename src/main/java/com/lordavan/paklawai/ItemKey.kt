/*
 * Turns a key function on items into one on indices within items.
 */
package com.lordavan.paklawai

private class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
