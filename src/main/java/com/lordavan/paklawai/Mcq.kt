package com.lordavan.paklawai

/**
 * answer is a zero-based index into options, so reordering options must also update answer.
 */
data class Mcq(
    val subject: String,
    val q: String,
    val options: List<String>,
    val answer: Int,        // index of the correct option
    val explain: String,
    val law: String,
    val section: String,
)
