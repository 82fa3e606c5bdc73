/*
 * Forwards, for each Preferences snapshot, the Boolean stored under the gesture volume key to the
 * wrapped collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GestureVolumeCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key sends true, matching the gesture brightness default.
        collector.emit(value[repository.GESTURE_VOLUME_KEY] ?: true)
    }
}
