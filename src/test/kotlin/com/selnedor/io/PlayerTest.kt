/*
 * Opens the player screen the way an external app would, with a file URL to a 600-second silent
 * WAV. The tests check the exact URL, position save and resume, speed, orientation,
 * picture-in-picture, background play and touch gestures. Settings are written straight to the
 * repository before each launch. The player is read through SharedPlayer, which launchApp clears
 * first.
 */
package com.selnedor.io

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.view.WindowManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.Player
import com.selnedor.io.data.OrientationPreference
import com.selnedor.io.data.SettingsRepository
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

class PlayerTest : AppHost() {
    /**
     * This builds its own repository on the application, so values stored here are what the app
     * reads at launch.
     */
    private val repository by lazy { SettingsRepository(RuntimeEnvironment.getApplication()) }
    /**
     * This is a getter, so it rereads SharedPlayer each time and follows the new player after a
     * relaunch. It throws if no player exists yet.
     */
    private val player get() = SharedPlayer.player!!
    private val url by lazy { Uri.fromFile(writeWav(File(temp.root, "my song.wav"), 600)).toString() }

    /**
     * This blocks until the value is stored, so the next launch already sees it.
     */
    private fun <T> store(key: Preferences.Key<T>, value: T) = runBlocking { repository.set(key, value) }

    /** Opens the player on [url], with autoplay off (so the position stays put) unless [autoplay] is null. */
    private fun openPlayer(autoplay: Boolean? = false): ActivityController<MainActivity> {
        // With null, the stored autoplay value is left untouched. The first test relies on this to
        // check the default.
        autoplay?.let { store(repository.AUTOPLAY_KEY, it) }
        // This waits up to 5 s for a known duration, meaning the file has been prepared.
        return launchApp(url).also { idle(5000) { player.duration > 0 } }
    }

    private fun back(controller: ActivityController<MainActivity>) {
        // This goes through the back dispatcher, as a system back would. The 1500 ms idle lets the
        // position save and the cleanup finish.
        controller.get().onBackPressedDispatcher.onBackPressed()
        idle(1500)
    }

    @Test
    fun externalUrlOpensThePlayerOnExactlyThatUrl() {
        assertTrue(url.contains("my%20song.wav"))
        openPlayer(autoplay = null)
        compose.onNodeWithText(url).assertExists()
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Autoplay was not overridden, so by default the player is set to play.
        assertTrue(player.playWhenReady)
    }

    @Test
    fun leavingSavesThePositionAndResumeStartsThere() {
        val first = openPlayer()
        player.seekTo(7000)
        back(first)
        // Positions are keyed by the URL string. The loop polls until the 7000 ms save lands.
        idle(2000) { runBlocking { repository.playbackPosition(url).first() } == 7000L }
        assertEquals(7000L, runBlocking { repository.playbackPosition(url).first() })
        openPlayer()
        assertEquals(7000L, player.currentPosition)
        store(repository.RESUME_KEY, false)
        openPlayer()
        assertEquals(0L, player.currentPosition)
    }

    @Test
    fun autoplaySpeedAndOrientationApply() {
        store(repository.PLAYBACK_SPEED_KEY, 1.5f)
        // Orientation is stored as the enum's ordinal Int.
        store(repository.ORIENTATION_KEY, OrientationPreference.LANDSCAPE.ordinal)
        val controller = openPlayer()
        // openPlayer turned autoplay off, so it stays paused until Play is tapped.
        assertFalse(player.playWhenReady)
        assertEquals(1.5f, player.playbackParameters.speed)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().requestedOrientation)
        compose.onNodeWithText("Play").performClick()
        assertTrue(player.playWhenReady)
        back(controller)
        // Leaving the player must restore the unspecified orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().requestedOrientation)
    }

    @Test
    fun leavingWhilePlayingFloatsAndBackgroundPlayKeepsPlaying() {
        val controller = openPlayer()
        player.play()
        // userLeaving sends the leave hint. With PiP left on, a playing player must put the
        // activity into picture-in-picture.
        controller.userLeaving()
        val activity = controller.get()
        assertTrue(activity.isInPictureInPictureMode)
        activity.onPictureInPictureModeChanged(true, activity.resources.configuration) // as the system does
        assertTrue(SharedPlayer.isFloatingMode)
        controller.pause().stop()
        // Background play is on, so stopping the activity leaves the player set to play.
        assertTrue(player.playWhenReady)
    }

    @Test
    fun withoutPipOrBackgroundPlayStoppingPauses() {
        // With both settings off, neither PiP nor background play applies, so stopping must pause.
        store(repository.PIP_KEY, false)
        store(repository.BACKGROUND_PLAY_KEY, false)
        val controller = openPlayer()
        player.play()
        controller.userLeaving()
        assertFalse(controller.get().isInPictureInPictureMode)
        controller.pause().stop()
        assertFalse(player.playWhenReady)
    }

    @Test
    fun gesturesSeekAndSetVolumeAndBrightnessUntilThePlayerCloses() {
        store(repository.REMEMBER_BRIGHTNESS_KEY, false)
        val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume starts at 0, so any rise from the swipe can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val controller = openPlayer()
        val screen = compose.onRoot()
        // This is a horizontal swipe across 60% of the width at 40% height. Only a gain above 1 s
        // is asserted, because the exact amount depends on sensitivity.
        screen.performTouchInput { swipe(Offset(width * 0.2f, height * 0.4f), Offset(width * 0.8f, height * 0.4f)) }
        val swiped = player.currentPosition
        assertTrue(swiped > 1000)
        // A double tap on the right side must add exactly 10 000 ms to the position left by the
        // swipe.
        screen.performTouchInput { doubleClick(Offset(width * 0.8f, height * 0.4f)) }
        idle()
        assertEquals(swiped + 10_000, player.currentPosition)
        val window = controller.get().window
        // An upward swipe on the left side raises window brightness, to above 128/255.
        screen.performTouchInput { swipe(Offset(width * 0.2f, height * 0.6f), Offset(width * 0.2f, height * 0.2f)) }
        assertTrue(window.attributes.screenBrightness > 128 / 255f)
        // An upward swipe on the right side raises the music stream volume above 0.
        screen.performTouchInput { swipe(Offset(width * 0.8f, height * 0.6f), Offset(width * 0.8f, height * 0.2f)) }
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
        back(controller)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, window.attributes.screenBrightness)
    }

    @Test
    fun gesturesThatAreOffDoNothing() {
        store(repository.GESTURE_SEEK_KEY, false)
        store(repository.GESTURE_DOUBLE_TAP_KEY, false)
        openPlayer()
        compose.onRoot().performTouchInput {
            swipe(Offset(width * 0.2f, height * 0.4f), Offset(width * 0.8f, height * 0.4f))
            doubleClick(Offset(width * 0.8f, height * 0.4f))
        }
        idle()
        // Autoplay is off, so any movement from 0 could only come from one of the disabled
        // gestures.
        assertEquals(0L, player.currentPosition)
    }
}
