/*
 * Checks the bundled corpus from the UI: browsing by category down to a section, and the Search
 * tab's ranking, hints and no-match message. It also calls Corpus.search and Corpus.aiContext
 * directly to pin the ranking rules and the character budget of the AI context.
 */
package com.lordavan.paklawai

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CorpusTest : AppTest() {
    @Test
    fun browseCategoryStatuteAndSection() {
        launch()
        click("Laws"); click("Criminal")
        text("Criminal").assertExists()
        click("PPC")
        // The bundled PPC has 7 sections; the two spaces on each side of the dot are part of the
        // shown text.
        text("Criminal  ·  7 sections").assertExists()
        scrollTo("Theft"); click("Theft")
        text("Whoever, intending to take dishonestly any movable property", substring = true).assertExists()
        back()
        // The "Read" button on the statute screen opens that statute's first section, which for
        // PPC is 300.
        rule.onNodeWithContentDescription("Read").performClick()
        text("PPC · Section 300").assertExists()
        text("Qatl-i-amd").assertExists()
    }

    @Test
    fun searchTabRanksShowsHintsAndOpensAHit() {
        launch()
        click("Search")
        type("3")
        // A one-character query still shows the empty hint, the same text that Clear brings back
        // below.
        text("Search 3,600+ sections across 22 statutes").assertExists()
        type("302")
        // The first node whose text contains "PPC · " is the top hit, so this checks that section
        // 302 ranks first for "302".
        assertEquals("PPC · Section 302", rule.onAllNodesWithText("PPC · ", substring = true)
            .fetchSemanticsNodes().first().config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text)
        type("cheque")
        text("Dishonestly issuing a cheque").assertExists()
        type("zzqx")
        text("No matches", substring = true).assertExists()
        rule.onNodeWithContentDescription("Clear").performClick()
        text("Search 3,600+ sections across 22 statutes").assertExists()
        type("theft")
        click("Theft")
        text("PPC · Section 378").assertExists()
    }

    @Test
    fun searchRulesAndAiContextBudget() {
        // "s.489-F": prefix, dash and letter are normalised so the lettered section ranks first.
        assertEquals("489-F", Corpus.search(ctx, "s.489-F").first().ref.number)
        // A word after the number is not read as the section's letter.
        assertEquals("378", Corpus.search(ctx, "378 punishment").first().ref.number)
        // The whole phrase in a heading outranks a heading that equals one of the words.
        assertEquals("379", Corpus.search(ctx, "for theft").first().ref.number)
        assertEquals("378", Corpus.search(ctx, "theft").first().ref.number)

        // The context is made of blocks that open with "[PPC Section n] heading" and are separated
        // by a blank line; for "theft" the first block is section 378.
        val full = Corpus.aiContext(ctx, "theft")
        assertTrue(full.startsWith("[PPC Section 378] Theft\n"))
        val first = full.substringBefore("\n\n")
        // With a budget of the first block's length plus 10, the second block does not fit, so the
        // result is the first block alone without the separator, and section 379 is left out.
        val cut = Corpus.aiContext(ctx, "theft", maxChars = first.length + 10)
        assertEquals(first, cut)
        assertFalse(cut.contains("379"))
    }
}
