package com.lordavan.paklawai

/** One statute's entry in index.json: what the lists show without loading the statute itself. */
data class StatuteMeta(
    val id: String,
    val title: String,
    val shortTitle: String,
    val year: Int,
    val category: String,
    val unit: String,
    val sectionCount: Int,
    val chapterCount: Int,
)
