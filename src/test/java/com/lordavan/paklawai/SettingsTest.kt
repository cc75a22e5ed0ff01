/*
 * Checks that the saved key, the chosen model and the switch read back the same after Settings is
 * reopened. It also checks the three outcomes of "Test key" against the local server, and that a
 * saved model id that is not in the list reads as the default.
 */
package com.lordavan.paklawai

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest : AppTest() {
    private fun openSettings() { click("More"); click("Settings") }

    @Test
    fun keyModelAndSwitchReadBackAfterReopening() {
        launch()
        openSettings()
        type(AppStubs.KEY)
        click("Save key")
        click("GPT-OSS 120B (free)")
        // There is one toggleable node; after this single click it reads Off on reopening, so its
        // starting state was On.
        rule.onNode(isToggleable()).performClick()
        back()
        click("Settings")
        text("GPT-OSS 120B (free)").assertIsSelected()
        // The field masks the key; its length and the stored value show what was read back.
        rule.onNode(hasSetTextAction()).assert(hasText("•".repeat(AppStubs.KEY.length)))
        assertEquals(AppStubs.KEY, Settings.getKey(ctx))
        rule.onNode(isToggleable()).assertIsOff()
    }

    @Test
    fun testKeyReportsEachOutcome() {
        launch()
        openSettings()
        click("Test key")
        waitFor("No API key saved", substring = true)
        type("sk-or-wrong")
        click("Test key")
        waitFor("Invalid API key (401)", substring = true)
        type(AppStubs.KEY)
        click("Test key")
        // The correct key makes the local server answer with a free-tier account that has no usage
        // and no spend limit.
        waitFor("✓ Key works. Free tier · used $0.0000 · no spend limit set.")
    }

    @Test
    fun savedModelMissingFromTheListReadsAsTheDefault() {
        // Stores an id that Settings.MODELS does not hold; getModel must answer with DEFAULT_MODEL
        // instead of it.
        Settings.setModel(ctx, "retired/model")
        assertEquals(Settings.DEFAULT_MODEL, Settings.getModel(ctx))
    }
}
