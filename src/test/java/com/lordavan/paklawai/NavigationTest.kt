/*
 * Checks that Home shows the bundled counts and every tab, that each tab and each More row reaches
 * its own screen, and that back goes up one level at a time but never pops the root route.
 */
package com.lordavan.paklawai

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertEquals
import org.junit.Test

class NavigationTest : AppTest() {
    @Test
    fun homeShowsTheBundledCountsAndTheTabs() {
        launch()
        // The bundled corpus gives 3 statutes and 17 sections, while the Search tab's hint reads
        // 3,600+ across 22.
        text("3 core statutes · 17 sections · works offline").assertIsDisplayed()
        for (t in listOf("Search the law", "Ask the AI", "Browse laws", "Scenario guides", "LAW-GAT prep",
            "Bookmarks & notes", "Home", "Laws", "Search", "Ask AI", "More")) text(t).assertExists()
        text("not legal advice", substring = true).assertExists()
    }

    @Test
    fun eachTabAndEachMoreRowReachesItsScreen() {
        val activity = launch()
        click("Laws"); text("Browse Laws").assertExists()
        click("Search"); text("Search 3,600+ sections across 22 statutes").assertExists()
        click("Ask AI"); text("Ask about a section, or describe your client's situation.").assertExists()
        click("Home"); text("Search the law").assertExists()
        click("More")
        val rows = listOf(
            "Scenario guides" to "My phone was stolen", "LAW-GAT / Bar prep" to "Criminal Law",
            "Bookmarks & notes" to "No bookmarks yet", "Settings" to "OPENROUTER API KEY", "About" to Brand.tagline,
        )
        // Each More row opens its screen; a system back press must then return to More, which
        // "About this app" identifies.
        for ((row, marker) in rows) {
            click(row)
            text(marker, substring = true).assertExists()
            // Uses the activity's back dispatcher rather than the Back icon, so that system back
            // is tested as well.
            activity.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            text("About this app").assertExists()
        }
    }

    @Test
    fun backPopsOneLevelAndNeverBelowTheRoot() {
        val activity = launch()
        click("Laws"); click("PPC"); click("Punishment of qatl-i-amd")
        text("PPC · Section 302").assertExists()
        activity.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        text("Pakistan Penal Code  (1860)").assertExists()
        back()
        text("Browse Laws").assertExists()

        // pop() is called directly on a stack that holds only Home; the stack must keep that one
        // route.
        val stack = mutableStateListOf<Route>(Route.Home)
        pop(stack)
        assertEquals(listOf(Route.Home), stack.toList())
    }
}
