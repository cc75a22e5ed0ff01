/*
 * Groups one statute's metadata with its chapters; sectionCount adds up the sections of every
 * chapter on each read.
 */
package com.lordavan.paklawai

/** One statute/ordinance: metadata plus its chapters. */
data class Statute(
    val id: String,
    val title: String,
    val short: String,
    val year: Int,
    val category: String,
    val unit: String,
    val source: String,
    val chapters: List<Chapter>
) {
    val sectionCount: Int get() = chapters.sumOf { it.sections.size }
}
