/*
 * Turns a content-type function on items into one on indices within items.
 */
package com.lordavan.paklawai

private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
