/*
 * Bookmarks PPC 302 and adds a note to it, then removes the bookmark again, while a bookmark for a
 * section that does not exist is left out of the list.
 */
package com.lordavan.paklawai

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class BookmarksTest : AppTest() {
    @Test
    fun bookmarkAndNoteListedThenRemoved() {
        // A bookmark whose section the corpus does not hold is skipped in the list.
        Store.toggleBookmark(ctx, Store.key("ppc", "999"))
        launch()
        // Typing "302" on the Search tab lists the heading of section 302, which opens that
        // section's screen.
        click("Search"); type("302"); click("Punishment of qatl-i-amd")
        rule.onNodeWithContentDescription("Bookmark").performClick()
        click("Tap to add a note…")
        type("Check s.304 proof")
        click("Save note")
        text("Check s.304 proof").assertExists()
        back()

        click("More"); click("Bookmarks & notes")
        text("PPC 302").assertExists()
        text("Check s.304 proof").assertExists()
        // Store still holds the key for PPC 999, but the list shows no row for it.
        text("PPC 999").assertDoesNotExist()
        click("Punishment of qatl-i-amd")
        text("PPC · Section 302").assertExists()
        rule.onNodeWithContentDescription("Bookmark").performClick()
        back()
        // Un-bookmarking on the section screen removes its row once the list is shown again.
        text("PPC 302").assertDoesNotExist()
    }
}
