/*
 * For each Preferences snapshot, emits the stored zoom gesture flag downstream, or true when the
 * key is absent.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GestureZoomCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.GESTURE_ZOOM_KEY] ?: true)
    }
}
