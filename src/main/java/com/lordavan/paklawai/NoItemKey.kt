/*
 * Item function that ignores its argument and always returns null.
 */
package com.lordavan.paklawai

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
