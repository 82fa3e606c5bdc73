/*
 * Maps each Preferences snapshot to the playback speed and forwards it downstream.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PlaybackSpeedFlowCollector(
    private val collector: FlowCollector<Float>,
    private val repository: SettingsRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key yields 1.0f, so collectors get a speed even before one is saved.
        val speed = value[repository.PLAYBACK_SPEED_KEY] ?: 1.0f
        collector.emit(speed)
    }
}
