/*
 * Adapts a Preferences flow into a Flow of Boolean: each collection subscribes upstream again, and
 * GestureDoubleTapCollector maps every snapshot for the downstream collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GestureDoubleTapFlowAlt(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(GestureDoubleTapCollector(collector, repository))
    }
}
