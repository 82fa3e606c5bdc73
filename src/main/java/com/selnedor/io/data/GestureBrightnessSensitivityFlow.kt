/*
 * Adapts a Preferences flow into a cold Flow of Float: each collect call subscribes upstream and
 * lets a new GestureBrightnessSensitivityCollector turn every snapshot into a value.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GestureBrightnessSensitivityFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect(GestureBrightnessSensitivityCollector(collector, repository))
    }
}
