/*
 * Launches the whole app through AppHost and drives it by visible text, covering the bottom bar,
 * the video and audio lists, the media permission prompt, and settings that must persist across a
 * relaunch. Each action is followed by idle, which advances the main looper and the Compose clock
 * so that loading and storage work finish before the assertions.
 */
package com.selnedor.io

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.selnedor.io.data.AppColorPreference
import com.selnedor.io.data.SettingsRepository
import com.selnedor.io.data.ThemePreference
import com.selnedor.io.viewmodel.SettingsViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppTest : AppHost() {
    /**
     * This is a fresh temporary folder with two videos and one audio file. The videos hold plain
     * text; only the WAV is real audio, 60 s long, so the audio test can read a duration from it.
     */
    private fun media() = temp.newFolder().also {
        File(it, "a clip.mp4").writeText("not decoded")
        File(it, "b film.mkv").writeText("not decoded")
        writeWav(File(it, "song.wav"))
    }

    /**
     * This matches the node by its exact text. It then advances 1000 ms so navigation and list
     * loading settle.
     */
    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        idle(1000)
    }

    @Test
    fun bottomBarSwitchesScreens() {
        launchApp(media = media())
        compose.onNodeWithText("a clip.mp4").assertExists()
        click("Audio")
        compose.onNodeWithText("song.wav").assertExists()
        compose.onNodeWithText("a clip.mp4").assertDoesNotExist()
        click("Settings")
        compose.onNodeWithText("Appearance").assertExists()
        click("Home")
        compose.onNodeWithText("Appearance").assertDoesNotExist()
        compose.onNodeWithText("b film.mkv").assertExists()
    }

    @Test
    fun homeListsVideosAndATapPlaysOne() {
        launchApp(media = media())
        compose.onNodeWithText("song.wav").assertDoesNotExist()
        click("b film.mkv")
        // The player must be given the media store content URI for the file, not a file path.
        assertEquals("content://media/external/video/media/2", SharedPlayer.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun audioListsFilesAndATapPlaysOne() {
        launchApp(media = media())
        click("Audio")
        // The WAV carries no tags, so its row shows the fallback artist text.
        compose.onNodeWithText("Unknown artist").assertExists()
        click("song.wav")
        // This waits up to 5 s and stops early once the player has read the file's length: 60 s
        // from writeWav's default, which is 60 000 ms.
        idle(5000) { SharedPlayer.player?.duration == 60_000L }
        assertEquals(60_000L, SharedPlayer.player!!.duration)
        assertEquals("content://media/external/audio/media/3", SharedPlayer.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun withoutPermissionTheListAsksAndFillsOnceGranted() {
        // Launched without the media permissions, the list must show the prompt instead of files.
        val activity = launchApp(media = media(), grant = false).get()
        compose.onNodeWithText("Allow access to media files").assertExists()
        compose.onNodeWithText("a clip.mp4").assertDoesNotExist()
        val request = shadowOf(activity).lastRequestedPermission
        // Only the video permission is requested from this screen.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_VIDEO), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        // Robolectric records the request without answering it. So the test grants the permission
        // and delivers the result to the activity itself, then expects the list to fill.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle(1000)
        compose.onNodeWithText("a clip.mp4").assertExists()
    }

    @Test
    fun settingsApplyAtOnceAndSurviveARestart() {
        // This runs with no media folder, because only the settings screens are used.
        val controller = launchApp()
        click("Settings")
        listOf("Appearance", "Player", "Gestures", "Thumbnails").forEach { compose.onNodeWithText(it).assertExists() }
        click("Appearance")
        click("Dark")
        compose.onNodeWithContentDescription("Red").performClick()
        idle(1000)
        // This reads the activity's SettingsViewModel to check that the taps reached the stored
        // preferences.
        val viewModel = ViewModelProvider(controller.get())[SettingsViewModel::class.java]
        assertEquals(ThemePreference.DARK, viewModel.themePreference.value)
        assertEquals(AppColorPreference.RED, viewModel.colorPreference.value)
        compose.onNodeWithContentDescription("Back").performClick()
        idle()
        click("Player")
        click("Resume playback")
        val repository = SettingsRepository(controller.get())
        // Resume starts out true, so the toggle flips it to false. A second repository on the same
        // context reads the same stored data, and the loop polls it for up to 3 s until the write
        // lands.
        idle(3000) { !runBlocking { repository.resume.first() } }
        assertFalse(runBlocking { repository.resume.first() })
        // Full teardown before relaunching. launchApp resets the view model factory, so the new
        // activity's view model must load DARK from storage.
        controller.pause().stop().destroy()
        val restarted = launchApp().get()
        assertEquals(ThemePreference.DARK, ViewModelProvider(restarted)[SettingsViewModel::class.java].themePreference.value)
    }
}
