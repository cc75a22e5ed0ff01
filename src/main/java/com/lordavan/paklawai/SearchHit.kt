package com.lordavan.paklawai

/** One ranked search result: a section plus the match score and a relevant snippet. */
data class SearchHit(val ref: SectionRef, val score: Int, val snippet: String)
