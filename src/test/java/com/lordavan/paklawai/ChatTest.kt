/*
 * Tests the Ask AI chat against the local AI server. They cover two-turn history, the "Ask AI
 * about this section" shortcut, the missing-key and wrong-key paths, and the 404 for a model the
 * server does not serve. All but the last go through the UI; that one calls AiClient directly.
 */
package com.lordavan.paklawai

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lordavan.paklawai.stubs.OpenRouterStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ChatTest : AppTest() {
    /**
     * Replaces the input text and then presses the button whose content description is "Send".
     */
    private fun ask(q: String) {
        type(q)
        rule.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun answersNameTheMatchedSectionAndCarryHistory() {
        Settings.setKey(ctx, AppStubs.KEY)
        launch()
        click("Ask AI")
        ask("What is the punishment for theft?")
        waitFor("Section 379 PPC (Punishment for theft)", substring = true)
        ask("And extortion")
        waitFor("Section 383 PPC (Extortion)", substring = true)
        // lastChat is the request body the server received last. After two questions it holds four
        // messages: one before the first question, that question, the assistant's reply and the
        // follow-up.
        val sent = stubs.ai.lastChat!!.getJSONArray("messages")
        assertEquals(4, sent.length())
        assertEquals("What is the punishment for theft?", sent.getJSONObject(1).getString("content"))
        assertEquals("assistant", sent.getJSONObject(2).getString("role"))
    }

    @Test
    fun askAiAboutThisSectionLandsInTheChatAnswered() {
        Settings.setKey(ctx, AppStubs.KEY)
        launch()
        click("Search"); type("489-F"); click("Dishonestly issuing a cheque")
        // The button sits below the fold of the section's lazy list, so it is scrolled into
        // composition before the click.
        scrollTo("Ask AI about this section"); click("Ask AI about this section")
        text("Explain PPC Section 489-F (Dishonestly issuing a cheque)", substring = true).assertExists()
        waitFor("Section 489-F PPC (Dishonestly issuing a cheque)", substring = true)
        text("This is general legal information, not legal advice.", substring = true).assertExists()
    }

    @Test
    fun noKeyLeadsToSettingsAndAWrongKeyShowsTheError() {
        // No key is saved before the launch here, so the chat shows the prompt to add one.
        launch()
        click("Ask AI")
        text("Add your OpenRouter API key in Settings to ask the AI.").assertExists()
        click("Open Settings")
        type("sk-or-wrong")
        click("Save key")
        back()
        ask("Is theft bailable?")
        waitFor("Invalid API key (401). Fix it in Settings.")
        text("Is theft bailable?").assertExists()
    }

    @Test
    fun unservedModelIsReportedAs404() {
        // A second server that accepts no model ids, so whichever model the app asks for gets a
        // 404; the URL set here lasts only until the next test's before().
        OpenRouterStub(AppStubs.KEY, emptySet()).use { ai ->
            System.setProperty("paklawai.openrouter.base", ai.url)
            Settings.setKey(ctx, AppStubs.KEY)
            // ask() is a suspend function, so runBlocking is needed to run it here; its failure
            // must come out as an AiException whose message starts with "Model unavailable
            // (404).".
            val e = assertThrows(AiClient.AiException::class.java) { runBlocking { AiClient.ask(ctx, "theft") } }
            assertEquals(true, e.message!!.startsWith("Model unavailable (404)."))
        }
    }
}
