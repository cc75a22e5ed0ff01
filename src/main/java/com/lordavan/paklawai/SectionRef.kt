package com.lordavan.paklawai

/** A section addressed with its statute context and unit. */
data class SectionRef(
    val statuteId: String, val statuteShort: String, val unit: String,
    val number: String, val heading: String, val text: String
)
