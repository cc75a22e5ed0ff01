package com.lordavan.paklawai

/** One provision cited by a scenario. */
data class ScenarioSec(
    val law: String,
    val lawShort: String,
    val section: String,
    val note: String
)
