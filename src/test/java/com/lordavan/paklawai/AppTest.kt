/*
 * Gives every UI test a common base. The AppStubs rule starts a local AI server and an update-feed
 * server before each test, points the app at them, writes a baseline feed and shuts everything
 * down afterwards. AppTest orders that rule ahead of the compose rule, keeps the launched scenario
 * so it can be closed, and adds short helpers that find, click, type, scroll and wait by text.
 */
package com.lordavan.paklawai

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lordavan.paklawai.stubs.AndroidKeyStoreStub
import com.lordavan.paklawai.stubs.OpenRouterStub
import com.lordavan.paklawai.stubs.StaticServer
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stand-ins on loopback, with the app pointed at them before MainActivity launches. */
class AppStubs : ExternalResource() {
    /**
     * Both servers are created in before(), so they must not be read before the rule has run.
     */
    lateinit var ai: OpenRouterStub
    lateinit var feeds: StaticServer
    /**
     * A fresh temporary folder is made for each rule instance; feed() writes into it, and the
     * tests may add files such as app.apk there.
     */
    val feedDir: File = Files.createTempDirectory("feed").toFile()

    override fun before() {
        AndroidKeyStoreStub.install()
        ai = OpenRouterStub(KEY, Settings.MODELS.map { it.id }.toSet())
        feeds = StaticServer(feedDir)
        // The properties are set before any test launches MainActivity, so the app reads these
        // URLs on start.
        System.setProperty("paklawai.openrouter.base", ai.url)
        System.setProperty("paklawai.update.feed", "${feeds.url}/update.json")
        // The baseline feed offers version 1, for which UpdateTest shows check() returning null,
        // so no update dialog covers the screens of other tests.
        feed(versionCode = 1)
        // Clears ChatSeed.pending, so a value left by an earlier test cannot carry over into the
        // next one.
        ChatSeed.pending = null
    }

    override fun after() {
        ai.close()
        feeds.close()
        feedDir.deleteRecursively()
    }

    /**
     * apkUrl is written as the relative "app.apk"; UpdateTest expects the check to resolve it to
     * "<feed url>/app.apk". versionName is derived from the code, so versionCode 2 reads "1.2".
     */
    fun feed(versionCode: Int, mandatory: Boolean = false) = File(feedDir, "update.json").writeText(
        JSONObject().put("versionCode", versionCode).put("versionName", "1.$versionCode").put("apkUrl", "app.apk")
            .put("mandatory", mandatory).put("releaseNotes", "Faster search.").toString()
    )

    companion object { const val KEY = "sk-or-v1-test" }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Order 0 makes this the outer rule: its before() runs ahead of the compose rule, and its
     * after() runs once the compose rule is done.
     */
    @get:Rule(order = 0) val stubs = AppStubs()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The scenario is kept so that closeActivity can close it after each test; a test that never
     * launches leaves it null.
     */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    @After
    fun closeActivity() { scenario?.close() }

    /**
     * onNodeWithText expects exactly one match, so a text that appears twice makes the helper
     * fail.
     */
    fun text(t: String, substring: Boolean = false): SemanticsNodeInteraction = rule.onNodeWithText(t, substring)
    fun click(t: String, substring: Boolean = false) { text(t, substring).performClick() }
    fun back() { rule.onNodeWithContentDescription("Back").performClick() }
    /**
     * Looks for the single node that accepts text input and replaces its whole content, so
     * consecutive calls do not append.
     */
    fun type(t: String) { rule.onNode(hasSetTextAction()).performTextReplacement(t) }
    /** Brings an item of the screen's lazy list into composition. */
    fun scrollTo(t: String) { rule.onNode(hasScrollAction()).performScrollToNode(hasText(t, substring = true)) }

    /**
     * Polls for up to 10 seconds and throws a timeout when no node matches; it is used where the
     * text appears only after background work.
     */
    fun waitFor(t: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(t, substring).fetchSemanticsNodes().isNotEmpty() }
}
