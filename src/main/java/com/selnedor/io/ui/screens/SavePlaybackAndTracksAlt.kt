/*
 * Saves the player's position for the URL, then for each selected track group stores its first
 * selected track's id, or its language when the id is null, as the audio or text choice.
 */
package com.selnedor.io.ui.screens

import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.selnedor.io.data.SettingsRepository

private suspend fun savePlaybackAndTracksAlt(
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
            val id = format.id ?: format.language ?: ""
            // An empty id ends this group without saving anything.
            if (id.isEmpty()) break
            when (group.type) {
                C.TRACK_TYPE_AUDIO -> repository.saveAudioTrack(url, id)
                // Other group types match no branch and save nothing.
                C.TRACK_TYPE_TEXT -> repository.saveTextTrack(url, id)
            }
            break
        }
    }
}
