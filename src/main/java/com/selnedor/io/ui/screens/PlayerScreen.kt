/*
 * Plays one URL in an ExoPlayer drawn on a SurfaceView, with playback behaviour and touch gestures
 * driven by the stored settings. PlayerScreen reads every setting as Compose state and applies the
 * start-up ones once, while the player is being set up. Keyed effects keep speed and orientation
 * in sync. The player is tied to the activity's leave-hint, picture-in-picture and lifecycle
 * callbacks, and each is undone on dispose. Pointer handlers turn double taps, pinches and drags
 * into seeks, zoom, pan, window brightness or music volume, and TrackRestorer reapplies the saved
 * audio and text tracks once.
 */
package com.selnedor.io.ui.screens

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.provider.Settings
import android.view.SurfaceView
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.selnedor.io.SharedPlayer
import com.selnedor.io.data.OrientationPreference
import com.selnedor.io.data.SettingsRepository
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Composable
fun PlayerScreen(url: String) {
    val context = LocalContext.current
    val activity = context as ComponentActivity
    val repository = remember { SettingsRepository(context) }
    // A new url builds a new player, and every effect keyed on player restarts with it. The player
    // is also published to SharedPlayer.
    val player = remember(url) { ExoPlayer.Builder(context).build().also { SharedPlayer.player = it } }
    var playing by remember { mutableStateOf(false) }
    // These initial values stand until the DataStore emits. Lambdas below read these delegates
    // when they run, so they see the latest value rather than the one from composition.
    val speed by repository.playbackSpeed.collectAsState(1f)
    val orientation by repository.orientation.collectAsState(null)
    val pip by repository.pip.collectAsState(true)
    val backgroundPlay by repository.backgroundPlay.collectAsState(true)
    val rememberBrightness by repository.rememberBrightness.collectAsState(true)
    val seek by repository.gestureSeek.collectAsState(true)
    val seekSensitivity by repository.gestureSeekSensitivity.collectAsState(0.5f)
    val brightness by repository.gestureBrightness.collectAsState(true)
    val brightnessSensitivity by repository.gestureBrightnessSensitivity.collectAsState(0.5f)
    val volume by repository.gestureVolume.collectAsState(true)
    val volumeSensitivity by repository.gestureVolumeSensitivity.collectAsState(0.5f)
    val zoom by repository.gestureZoom.collectAsState(true)
    val pan by repository.gesturePan.collectAsState(false)
    val doubleTap by repository.gestureDoubleTap.collectAsState(true)
    // Scale stays within 1..4, and offset only changes while zoomed in. Both are applied to the
    // video view's graphics layer.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    val audio = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // Kept as a Float so small drags add up between whole volume steps. It is read from the system
    // once and afterwards changed only by the gesture.
    var level by remember { mutableFloatStateOf(audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()) }

    LaunchedEffect(player) {
        // The player is used on the main thread only; reading a setting may resume elsewhere.
        withContext(Dispatchers.Main) {
            // The media item must be set before seekTo. The listener must be added before prepare
            // so that the first track list reaches TrackRestorer.
            player.setMediaItem(MediaItem.fromUri(url))
            // Each first() suspends until the store yields its value. The saved position is used
            // only when resume is on.
            if (repository.resume.first()) player.seekTo(repository.playbackPosition(url).first())
            player.playWhenReady = repository.autoplay.first()
            if (repository.rememberSelections.first()) {
                player.addListener(TrackRestorer(player, repository.audioTrack(url).first(), repository.textTrack(url).first()))
            }
            player.prepare()
        }
    }
    // Reapplied whenever the stored speed changes, including when the first emission replaces the
    // initial 1f.
    LaunchedEffect(player, speed) { player.setPlaybackSpeed(speed) }
    DisposableEffect(orientation) {
        // Saved first, then restored on dispose, and also when orientation changes, before the new
        // value applies. A null orientation means not yet loaded and leaves the screen as it was.
        val previous = activity.requestedOrientation
        orientation?.let {
            activity.requestedOrientation = when (it) {
                OrientationPreference.AUTO -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                OrientationPreference.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                OrientationPreference.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                OrientationPreference.SENSOR_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
        onDispose { activity.requestedOrientation = previous }
    }
    // Its save runs in a coroutine launched at dispose, when the composition's own scope is already cancelled.
    DisposableEffect(player) { PlayerDisposableEffect(MainScope(), player, repository, url) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playing = isPlaying
            }
        }
        val leaving = Runnable {
            // Enters picture-in-picture only when the setting is on and the player is playing at
            // the moment the user leaves.
            if (pip && player.isPlaying) activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
        // Mirrors the current picture-in-picture state into SharedPlayer.isFloatingMode.
        val floating = Consumer<PictureInPictureModeChangedInfo> { SharedPlayer.isFloatingMode = it.isInPictureInPictureMode }
        // On ON_STOP, playback pauses unless background play is on.
        val stopped = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && !backgroundPlay) player.pause()
        }
        player.addListener(listener)
        activity.addOnUserLeaveHintListener(leaving)
        activity.addOnPictureInPictureModeChangedListener(floating)
        activity.lifecycle.addObserver(stopped)
        // Every listener and observer added above is removed here. A new player or leaving the
        // screen therefore leaves no callbacks on the activity or the old player.
        onDispose {
            player.removeListener(listener)
            activity.removeOnUserLeaveHintListener(leaving)
            activity.removeOnPictureInPictureModeChangedListener(floating)
            activity.lifecycle.removeObserver(stopped)
            // Without remember brightness, the window's override is cleared so the system
            // brightness applies again.
            if (!rememberBrightness) {
                activity.window.attributes = activity.window.attributes.apply {
                    screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                }
            }
        }
    }

    // pointerInput keyed on player restarts only when the player changes. The gesture flags and
    // sensitivities are read through their state delegates on every event.
    val gestures = Modifier.fillMaxSize()
        .pointerInput(player) {
            // A double tap on the right half jumps 10 s forward and on the left half 10 s back,
            // clamped at 0. At 4 s, a left double tap goes to 0.
            detectTapGestures(onDoubleTap = {
                if (doubleTap) player.seekTo(maxOf(0, player.currentPosition + if (it.x > size.width / 2) 10_000 else -10_000))
            })
        }
        .pointerInput(player) {
            // The first matching branch wins. Any pinch counts as zoom, even when zoom is off.
            // Panning happens only while zoomed in. A mostly horizontal drag seeks. Vertical drags
            // go to brightness on the left half and volume on the right half.
            detectTransformGestures { centroid, move, factor, _ ->
                when {
                    // Scale multiplies on each event, so 1.5 then 2 gives 3, while 3 then 2 stops
                    // at 4.
                    factor != 1f -> if (zoom) scale = (scale * factor).coerceIn(1f, 4f)
                    pan && scale > 1f -> offset += move
                    // The seek offset is move.x pixels times sensitivity times 200 ms, so 10 px at
                    // 0.5 moves 1000 ms forward.
                    abs(move.x) > abs(move.y) ->
                        if (seek) player.seekTo(maxOf(0, player.currentPosition + (move.x * seekSensitivity * 200).toLong()))
                    // With brightness off, a vertical drag on the left half still takes this
                    // branch and does nothing.
                    centroid.x < size.width / 2 -> if (brightness) {
                        val window = activity.window
                        // A negative screenBrightness means there is no override. The system
                        // setting is then used as the start: a value from 0 to 255, or 128 if it
                        // cannot be read, scaled to 0..1.
                        val current = window.attributes.screenBrightness.takeIf { it >= 0 }
                            ?: (Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f)
                        window.attributes = window.attributes.apply {
                            // Dragging up makes move.y negative and raises brightness. A
                            // full-height drag at sensitivity 0.5 changes it by 1, and the result
                            // never goes below 0.01.
                            screenBrightness = (current - move.y / size.height * brightnessSensitivity * 2).coerceIn(0.01f, 1f)
                        }
                    }
                    volume -> {
                        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
                        // With max 15 and sensitivity 0.5, dragging up a quarter of the height
                        // adds 0.25 * 15 * 1 = 3.75 to level.
                        level = (level - move.y / size.height * max * volumeSensitivity * 2).coerceIn(0f, max)
                        // Flags 0 sets the volume without showing the system volume panel.
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level.roundToInt(), 0)
                    }
                }
            }
        }
    Box(gestures) {
        // The SurfaceView is created once and handed to the player. Zoom and pan transform the
        // view, not the decoded video.
        AndroidView({ SurfaceView(it).also(player::setVideoSurfaceView) }, Modifier.fillMaxSize().graphicsLayer {
            scaleX = scale
            scaleY = scale
            translationX = offset.x
            translationY = offset.y
        })
        Column(Modifier.align(Alignment.BottomCenter)) {
            Text(url)
            // The click checks the player itself, while the label follows the playing state fed by
            // the listener.
            TextButton(onClick = { if (player.isPlaying) player.pause() else player.play() }) {
                Text(if (playing) "Pause" else "Play")
            }
        }
    }
}

/** Selects again the audio and text tracks saved for this URL (by id, else language) once tracks are known. */
internal class TrackRestorer(val player: ExoPlayer, val audio: String, val text: String) : Player.Listener {
    /**
     * Waits for the first non-empty track list, then removes itself. The saved choice is applied
     * once, so later track changes by the user are kept.
     */
    override fun onTracksChanged(tracks: Tracks) {
        if (tracks.isEmpty) return
        player.removeListener(this)
        val parameters = player.trackSelectionParameters.buildUpon()
        for (group in tracks.groups) {
            // Track types other than audio and text map to an empty string and never match.
            val saved = when (group.type) {
                C.TRACK_TYPE_AUDIO -> audio
                C.TRACK_TYPE_TEXT -> text
                else -> ""
            }
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                // A format without an id is compared by language, so a saved value of en matches
                // an English track that has no id. setOverrideForType keeps one override per type,
                // so the last matching track of a type wins.
                if (saved.isNotEmpty() && (format.id ?: format.language) == saved) {
                    parameters.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                }
            }
        }
        // All overrides are applied in one parameters update.
        player.trackSelectionParameters = parameters.build()
    }
}
