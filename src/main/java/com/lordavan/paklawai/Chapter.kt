package com.lordavan.paklawai

/** A chapter of a statute with its sections. */
data class Chapter(val no: String, val title: String, val sections: List<Section>)
