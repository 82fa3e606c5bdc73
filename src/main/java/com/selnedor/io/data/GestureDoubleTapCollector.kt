/*
 * For each Preferences snapshot, emits the stored double-tap gesture flag downstream, or true when
 * the key is absent.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GestureDoubleTapCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.GESTURE_DOUBLE_TAP_KEY] ?: true)
    }
}
