/*
 * Drives the update flow against the feed folder of AppStubs. A feed newer than the baseline shows
 * an optional dialog over Home, while a mandatory one replaces Home. check() gives null for a feed
 * that is not newer or cannot be reached, and "Update" downloads the APK into the cache and starts
 * a view intent on it.
 */
package com.lordavan.paklawai

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpdateTest : AppTest() {
    @Test
    fun optionalUpdateShowsOverHomeAndLaterDismisses() {
        // Version 2 is newer than the baseline feed of version 1, so the optional dialog shows;
        // its text uses the versionName "1.2".
        stubs.feed(versionCode = 2)
        launch()
        waitFor("Update Available")
        text("A new version (1.2) is available.").assertExists()
        text("Search the law").assertExists()
        click("Later")
        text("Update Available").assertDoesNotExist()
    }

    @Test
    fun mandatoryUpdateStandsAlone() {
        stubs.feed(versionCode = 5, mandatory = true)
        launch()
        waitFor("Update Required")
        text("This update is required to continue.").assertExists()
        text("Later").assertDoesNotExist()
        // While a mandatory update is pending, the Home screen's text is not shown at all.
        text("Search the law").assertDoesNotExist()
    }

    @Test
    fun noUpdateWhenNotNewerOrUnreachable() {
        // Reads the baseline feed written in before(), which offers nothing newer.
        assertNull(runBlocking { UpdateChecker.check(ctx) })
        stubs.feed(versionCode = 3)
        assertEquals("${stubs.feeds.url}/app.apk", runBlocking { UpdateChecker.check(ctx) }!!.apkUrl)
        // A feed URL that does not exist makes check() return null instead of throwing.
        System.setProperty("paklawai.update.feed", "${stubs.feeds.url}/missing.json")
        assertNull(runBlocking { UpdateChecker.check(ctx) })
    }

    @Test
    fun updateDownloadsTheApkAndStartsTheInstaller() {
        // The bytes served as the APK; after the download they are compared byte for byte with the
        // copy in the cache.
        val apk = byteArrayOf(0x50, 0x4b, 3, 4, 1, 2, 3)
        File(stubs.feedDir, "app.apk").writeBytes(apk)
        stubs.feed(versionCode = 2, mandatory = true)
        launch()
        waitFor("Update Required")
        click("Update")
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // Idling the main looper runs the work posted to it, so the start of the installer is
        // recorded; the wait ends as soon as a started activity is queued.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is shared through the app's FileProvider from cacheDir/updates, and the intent
        // grants read access to that URI.
        assertEquals("content://com.lordavan.paklawai.fileprovider/updates/update.apk", intent.data.toString())
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertArrayEquals(apk, File(ctx.cacheDir, "updates/update.apk").readBytes())
    }
}
