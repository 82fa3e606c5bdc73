/*
 * For each Preferences snapshot, emits the stored pan gesture flag downstream, or false when the
 * key is absent.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GesturePanCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.GESTURE_PAN_KEY] ?: false)
    }
}
