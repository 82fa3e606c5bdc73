/*
 * Reads the gesture seek sensitivity Float from each Preferences snapshot and emits it to the
 * wrapped collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GestureSeekSensitivityCollector(
    private val collector: FlowCollector<Float>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key falls back to 0.5f, the same default the brightness sensitivity uses.
        collector.emit(value[repository.GESTURE_SEEK_SENSITIVITY_KEY] ?: 0.5f)
    }
}
