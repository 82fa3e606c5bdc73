package com.selnedor.io

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import com.selnedor.io.stubs.MediaStoreStub
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the tests that launch the app, and of the start command. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val temp = TemporaryFolder()

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Launches MainActivity as a phone would: over the stand-in media store, with the media permissions granted. */
    fun launchApp(url: String? = null, media: File? = null, grant: Boolean = true): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        SharedPlayer.player = null
        SharedPlayer.isFloatingMode = false
        // lifecycle keeps one AndroidViewModelFactory per process, bound to the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        MediaStoreStub.folder = media
        Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        val intent = if (url == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(url))
        return Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
            .also { launched += it; idle() }
    }

    /** Destroys what the test launched, so that no player or composition outlives it. */
    @After
    fun closeApp() {
        launched.filterNot { it.get().isDestroyed }.forEach { it.destroy() }
        idle() // what the teardown posted, and the players' saves and releases, before Robolectric drops the queue
    }

    /** Runs the main looper and the compose clock for [millis] ms in small steps, so that background work comes back. */
    fun idle(millis: Long = 300, until: () -> Boolean = { false }) {
        repeat((millis / 10).toInt()) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            compose.mainClock.advanceTimeBy(10)
            Thread.sleep(5)
        }
    }
}

/** Every text and content description on screen, in tree order. */
fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + children.flatMap { it.texts() }

/** Writes a silent 8 kHz, 8-bit mono WAV file of [seconds] seconds. */
fun writeWav(file: File, seconds: Int = 60): File {
    val size = 8000 * seconds
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(size)
    file.writeBytes(header.array() + ByteArray(size) { -128 })
    return file
}
