/*
 * For each Preferences snapshot, emits the stored volume gesture sensitivity downstream as a
 * Float, or 0.5f when the key is absent.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GestureVolumeSensitivityCollector(
    private val collector: FlowCollector<Float>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.GESTURE_VOLUME_SENSITIVITY_KEY] ?: 0.5f)
    }
}
