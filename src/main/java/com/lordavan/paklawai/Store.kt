/*
 * Keeps per-section bookmarks and notes on the device: callers build a key with key() and pass it
 * to the other methods. Every toggle re-reads the whole bookmark list, edits it and writes it back
 * as one string. Each key has at most one note, stored under its own "note:" entry.
 */
package com.lordavan.paklawai

import android.content.Context

/**
 * Bookmarks and notes in plain SharedPreferences. A section's key is "statuteId|number"; the
 * bookmarks are kept as one newline-separated list in the order they were added.
 */
object Store {
    private const val PREFS_NAME = "paklawai_store"
    private const val KEY_BOOKMARKS = "bookmarks"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun key(statuteId: String, number: String) = "$statuteId|$number"

    fun bookmarks(ctx: Context): List<String> =
        (prefs(ctx).getString(KEY_BOOKMARKS, "") ?: "").split("\n").filter { it.isNotEmpty() }

    fun isBookmarked(ctx: Context, key: String) = key in bookmarks(ctx)

    /** Adds or removes the bookmark and returns whether it is now bookmarked. */
    fun toggleBookmark(ctx: Context, key: String): Boolean {
        val list = bookmarks(ctx).toMutableList()
        // remove() gives true when the key was present, so a bookmarked key is dropped and now is
        // false; a key that was absent is appended at the end of the list.
        val now = !list.remove(key)
        if (now) list.add(key)
        prefs(ctx).edit().putString(KEY_BOOKMARKS, list.joinToString("\n")).apply()
        return now
    }

    fun getNote(ctx: Context, key: String): String = prefs(ctx).getString("note:$key", "") ?: ""
    fun setNote(ctx: Context, key: String, note: String) = prefs(ctx).edit().putString("note:$key", note).apply()
}
