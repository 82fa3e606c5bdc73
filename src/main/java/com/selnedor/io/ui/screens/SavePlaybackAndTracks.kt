/*
 * Saves the player's current position for the URL, then walks the current track groups and saves,
 * for each selected audio or text group, an identifier of its chosen track. Other track types are
 * read but not saved.
 */
package com.selnedor.io.ui.screens

import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.selnedor.io.data.SettingsRepository

suspend fun savePlaybackAndTracks(
    repository: SettingsRepository,
    url: String,
    exoPlayer: ExoPlayer,
) {
    repository.savePlaybackPosition(url, exoPlayer.currentPosition)

    val tracks = exoPlayer.currentTracks
    for (group in tracks.groups) {
        if (!group.isSelected) continue
        // Only the first selected track of each group is considered.
        for (i in 0 until group.length) {
            if (!group.isTrackSelected(i)) continue
            val format = group.getTrackFormat(i)
            // Falls back from the format id to its language; with neither, the group is skipped.
            val id = format.id ?: format.language ?: ""
            if (id.isEmpty()) break
            if (group.type == C.TRACK_TYPE_AUDIO) {
                repository.saveAudioTrack(url, id)
                break
            }
            if (group.type == C.TRACK_TYPE_TEXT) {
                repository.saveTextTrack(url, id)
            }
            break
        }
    }
}
