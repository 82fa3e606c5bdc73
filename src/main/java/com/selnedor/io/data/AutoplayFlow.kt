/*
 * Maps each Preferences snapshot from source to the autoplay flag, using the key the repository
 * holds; every collect call starts a fresh collection of source.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoplayFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(object : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // An absent key yields true, so autoplay stays on until a value is stored.
                val enabled = value[repository.AUTOPLAY_KEY] ?: true
                collector.emit(enabled)
            }
        })
    }
}
