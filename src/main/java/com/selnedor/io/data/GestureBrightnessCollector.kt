/*
 * Turns each emitted Preferences snapshot into one Boolean for the downstream collector, read from
 * the gesture brightness key.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GestureBrightnessCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields true, so downstream always gets a value.
        collector.emit(value[repository.GESTURE_BRIGHTNESS_KEY] ?: true)
    }
}
