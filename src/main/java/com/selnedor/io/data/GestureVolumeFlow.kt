/*
 * Turns the Preferences stream into a Boolean flow: each collect call builds a fresh
 * GestureVolumeCollector that maps every upstream snapshot and passes the result downstream.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GestureVolumeFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(GestureVolumeCollector(collector, repository))
    }
}
