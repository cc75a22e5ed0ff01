package com.lordavan.paklawai

/** One provision: its number/label, heading, and the full text. */
data class Section(val number: String, val heading: String, val text: String)
