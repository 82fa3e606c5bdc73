/*
 * Handles disposal of a Compose disposable effect: unless SharedPlayer is in floating mode, it
 * launches a coroutine that runs savePlaybackAndTracks for the url and then releases the player.
 */
package com.selnedor.io.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import com.selnedor.io.SharedPlayer
import com.selnedor.io.data.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayerDisposableEffect(
    private val coroutineScope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
    private val settingsRepository: SettingsRepository,
    private val url: String
) : DisposableEffectResult {

    override fun dispose() {
        // In floating mode, nothing is saved or released, and the player is left as it is.
        if (!SharedPlayer.isFloatingMode) {
            coroutineScope.launch {
                savePlaybackAndTracks(settingsRepository, url, exoPlayer)
                // Release runs after the save in the same coroutine, so the save still sees an
                // unreleased player.
                exoPlayer.release()
            }
        }
    }
}
