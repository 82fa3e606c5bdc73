/*
 * Exposes a Preferences flow as a Float flow, converting snapshots through
 * PlaybackSpeedFlowCollector whenever a consumer collects.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackSpeedFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {
        // Suspends until the upstream flow completes or the collecting coroutine is cancelled.
        flow.collect(PlaybackSpeedFlowCollector(collector, repository))
    }
}
