package com.lordavan.paklawai

/**
 * Every field is free text; cognizable and bailable are not booleans.
 */
data class Scenario(
    val id: String,
    val title: String,
    val category: String,
    val situation: String,          // the real-life situation
    val sections: List<ScenarioSec>,
    val forum: String,              // where to go
    val cognizable: String,
    val bailable: String,
    val limitation: String,         // limitation period where stated
)
