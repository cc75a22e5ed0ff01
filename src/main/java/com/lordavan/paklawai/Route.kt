package com.lordavan.paklawai

/**
 * Navigation model. Top-level screens are objects; detail screens
 * (statute, section, category, scenario) carry the key of what they show.
 */
sealed class Route {
    object Home : Route()
    object Chat : Route()
    object Search : Route()
    /**
     * Data-class routes compare by their keys, so StatuteView("a") == StatuteView("a"); the object
     * routes are single instances.
     */
    data class StatuteView(val id: String) : Route()
    data class SectionView(val statuteId: String, val number: String) : Route()
    object Browse : Route()
    data class CategoryView(val name: String) : Route()
    object Scenarios : Route()
    data class ScenarioView(val id: String) : Route()
    object Bookmarks : Route()
    object BarPrep : Route()
    object Settings : Route()
    object More : Route()
    object About : Route()
}
