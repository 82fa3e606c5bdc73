/*
 * Turns each Preferences snapshot from source into the background-play flag; equal values repeat
 * downstream, since nothing here filters duplicates.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackgroundPlayFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(object : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // With no stored value, the flag defaults to true.
                val enabled = value[repository.BACKGROUND_PLAY_KEY] ?: true
                collector.emit(enabled)
            }
        })
    }
}
