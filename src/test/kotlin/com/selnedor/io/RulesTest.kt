/*
 * Tests the settings repository, the theme, thumbnail frame choice and track restoring directly,
 * without launching the app. Robolectric supplies the application, an activity to compose into,
 * and frames registered with its media metadata retriever.
 */
package com.selnedor.io

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.selnedor.io.data.AppColorPreference
import com.selnedor.io.data.OrientationPreference
import com.selnedor.io.data.SettingsRepository
import com.selnedor.io.data.ThemePreference
import com.selnedor.io.data.ThumbnailStrategy
import com.selnedor.io.ui.screens.LocalVideo
import com.selnedor.io.ui.screens.TrackRestorer
import com.selnedor.io.ui.screens.videoThumbnail
import com.selnedor.io.ui.theme.AgonAppTheme
import com.selnedor.io.ui.theme.AppColors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun repositoryDefaultsAndPerUrlValues() = runBlocking {
        val repository = SettingsRepository(context)
        assertEquals(
            listOf(ThemePreference.SYSTEM, AppColorPreference.PURPLE, ThumbnailStrategy.HYBRID, 33, true, 1.0f, OrientationPreference.AUTO, false, true, 0.5f),
            listOf(repository.themePreference.first(), repository.colorPreference.first(), repository.thumbnailStrategy.first(),
                repository.thumbnailPosition.first(), repository.resume.first(), repository.playbackSpeed.first(), repository.orientation.first(),
                repository.gesturePan.first(), repository.gestureDoubleTap.first(), repository.gestureSeekSensitivity.first())
        )
        // These are per-URL values: a position, an audio track and a text track, all for a.mp4.
        repository.savePlaybackPosition("file:///a.mp4", 42)
        repository.saveAudioTrack("file:///a.mp4", "en")
        repository.saveTextTrack("file:///a.mp4", "fr")
        repository.set(repository.GESTURE_SEEK_KEY, false)
        // A second repository on the same context must read back what the first one wrote. A URL
        // with nothing saved gives position 0 and an empty text track.
        val again = SettingsRepository(context)
        assertEquals(
            listOf(42L, 0L, "en", "fr", "", false),
            listOf(again.playbackPosition("file:///a.mp4").first(), again.playbackPosition("file:///b.mp4").first(), again.audioTrack("file:///a.mp4").first(),
                again.textTrack("file:///a.mp4").first(), again.textTrack("file:///b.mp4").first(), again.gestureSeek.first())
        )
    }

    @Test
    fun themeFollowsThePreferenceAndColour() {
        val schemes = mutableMapOf<ThemePreference, ColorScheme>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // This composes one theme per ThemePreference with dynamic colour off and the TEAL
            // accent, recording the scheme each one provides.
            ThemePreference.entries.forEach { AgonAppTheme(it, AppColorPreference.TEAL, false) { schemes[it] = MaterialTheme.colorScheme } }
        }
        compose.waitForIdle()
        // With dynamic colour off, primary is the accent taken straight from AppColors.
        assertEquals(AppColors[AppColorPreference.TEAL.ordinal], schemes.getValue(ThemePreference.DARK).primary)
        assertEquals(Color.Black, schemes.getValue(ThemePreference.AMOLED).background)
        assertTrue(schemes.getValue(ThemePreference.DARK).background.luminance() < 0.5f)
        assertTrue(schemes.getValue(ThemePreference.LIGHT).background.luminance() > 0.5f)
        // Robolectric's default configuration is not night mode, so SYSTEM resolves to the light
        // scheme.
        assertEquals(schemes.getValue(ThemePreference.LIGHT).background, schemes.getValue(ThemePreference.SYSTEM).background) // the system is light here
    }

    @Test
    fun thumbnailStrategyPicksTheFrame() {
        // The duration is 10 000 ms.
        val video = LocalVideo(1, "clip.mp4", "content://media/external/video/media/1", duration = 10_000)
        // The first frame is 1 pixel wide, the one at half the duration 2.
        ShadowMediaMetadataRetriever.addFrame(context, Uri.parse(video.uri), 0, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Frame times are in microseconds, so 5 000 000 is 5 s, half of the 10 s duration.
        ShadowMediaMetadataRetriever.addFrame(context, Uri.parse(video.uri), 5_000_000, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        // This yields the width of the chosen frame, which shows which frame was picked, or null
        // when none was returned.
        fun width(strategy: ThumbnailStrategy, position: Int) = videoThumbnail(context, video, strategy, position)?.width
        // This covers the strategies in declaration order. At position 50 the first strategy gives
        // the first frame (width 1) and the other two give the half-duration frame (width 2).
        assertEquals(listOf(1, 2, 2), ThumbnailStrategy.entries.map { width(it, 50) })
        // At position 30 no frame is registered, so the second strategy returns null and the third
        // falls back to the first frame.
        assertEquals(listOf(1, null, 1), ThumbnailStrategy.entries.map { width(it, 30) })
    }

    @Test
    fun rememberedTracksAreSelectedAgainByIdElseLanguage() {
        // A real ExoPlayer is used only for the track selection parameters that TrackRestorer
        // writes.
        val player = ExoPlayer.Builder(context).build()
        fun format(id: String?, language: String?, type: String) = Format.Builder().setId(id).setLanguage(language).setSampleMimeType(type).build()
        val audio = TrackGroup(format("a1", "en", MimeTypes.AUDIO_AAC), format("a2", "de", MimeTypes.AUDIO_AAC))
        // The text formats have no id, so only their language can match. The audio formats carry
        // ids.
        val text = TrackGroup(format(null, "en", MimeTypes.TEXT_VTT), format(null, "fr", MimeTypes.TEXT_VTT))
        // This builds two groups with both tracks handled and neither selected.
        val tracks = Tracks(listOf(audio, text).map { Tracks.Group(it, false, IntArray(2) { C.FORMAT_HANDLED }, BooleanArray(2)) })
        // "a2" must select audio index 1 by id. "fr" matches no text id, so it must select text
        // index 1 by language.
        TrackRestorer(player, "a2", "fr").onTracksChanged(tracks)
        assertEquals(listOf(1), player.trackSelectionParameters.overrides.getValue(audio).trackIndices)
        assertEquals(listOf(1), player.trackSelectionParameters.overrides.getValue(text).trackIndices)
        player.release()
    }
}
