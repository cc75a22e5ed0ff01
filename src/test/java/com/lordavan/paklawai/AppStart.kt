/*
 * Starts the whole app against local servers and prints what the Home screen shows. It installs
 * the key store provider, starts the AI server and the update-feed server, and points the app at
 * them through system properties. Only then does it launch MainActivity. It waits for Home and,
 * for a short time, for the update dialog. Next it walks the semantics trees to print every text
 * and saves a PNG of the activity window. The servers are closed in reverse order once the
 * scenario has closed.
 */
package com.lordavan.paklawai

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import com.lordavan.paklawai.stubs.AndroidKeyStoreStub
import com.lordavan.paklawai.stubs.OpenRouterStub
import com.lordavan.paklawai.stubs.StaticServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test (surefire runs it only when named: mvn test -Dtest=AppStart). Launches
 * MainActivity under Robolectric with the stand-ins from stubs/ on loopback (the OpenRouter API,
 * the update feed of stubs/update/, the AndroidKeyStore), waits for the Home screen, prints the
 * texts on screen and writes target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * An empty compose rule is used because ActivityScenario launches the activity; the rule is
     * only used to query and wait on the UI.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // This has to happen before launch, because the app's encrypted settings look for an
        // "AndroidKeyStore" provider.
        AndroidKeyStoreStub.install()
        // The key comes from the openrouter.key system property when one is given, and otherwise
        // defaults to "sk-or-local".
        val key = System.getProperty("openrouter.key", "sk-or-local")
        // The AI server is told which model ids to accept, here every id in Settings.MODELS; use()
        // closes both servers even if a wait below throws.
        OpenRouterStub(key, Settings.MODELS.map { it.id }.toSet()).use { ai ->
            StaticServer(File("stubs/update")).use { updates ->
                System.setProperty("paklawai.openrouter.base", ai.url)
                System.setProperty("paklawai.update.feed", "${updates.url}/update.json")
                val scenario = ActivityScenario.launch(MainActivity::class.java)
                // Waits for up to 20 seconds until some node's text contains "core statutes",
                // which the test takes as the sign that Home is drawn.
                rule.waitUntil(20_000) { rule.onAllNodesWithText("core statutes", substring = true).fetchSemanticsNodes().isNotEmpty() }
                // The update check answers shortly after; its dialog is printed with the rest.
                runCatching { rule.waitUntil(5_000) { rule.onAllNodesWithText("Update Available").fetchSemanticsNodes().isNotEmpty() } }
                println("---- on screen ----")
                // isRoot matches every root, so the dialog's window is printed as well; the
                // unmerged tree keeps each Text node apart, so no texts are merged together.
                rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printTexts(it) }
                val png = File("target/home.png")
                // onActivity runs the block on the main thread, where the decor view can be drawn
                // to a bitmap. PNG ignores the quality argument of 100.
                scenario.onActivity { a ->
                    png.outputStream().use { a.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("---- screenshot of the app window (the dialog is a window of its own): ${png.absolutePath}")
                scenario.close()
            }
        }
    }

    /**
     * Walks the tree depth-first, printing a node's own texts before those of its children.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach { printTexts(it) }
    }
}
