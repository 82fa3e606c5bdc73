/*
 * Maps each Preferences snapshot to the gesture brightness sensitivity as a Float and forwards it
 * downstream.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GestureBrightnessSensitivityCollector(
    private val collector: FlowCollector<Float>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // With the key absent, 0.5f is sent, so every snapshot still produces one value.
        collector.emit(value[repository.GESTURE_BRIGHTNESS_SENSITIVITY_KEY] ?: 0.5f)
    }
}
