/*
 * Emits the value stored under the repository's PIP_KEY for each Preferences snapshot, one Boolean
 * per snapshot, in the order source delivers them.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PipFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(object : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // A missing key falls back to true.
                val enabled = value[repository.PIP_KEY] ?: true
                collector.emit(enabled)
            }
        })
    }
}
