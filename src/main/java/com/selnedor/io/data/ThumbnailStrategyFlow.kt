/*
 * Wraps the Preferences flow as a Flow of ThumbnailStrategy: ThumbnailStrategyFlowCollector turns
 * each snapshot's stored ordinal into the enum before the downstream collector sees it.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThumbnailStrategyFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<ThumbnailStrategy> {

    override suspend fun collect(collector: FlowCollector<ThumbnailStrategy>) {
        flow.collect(ThumbnailStrategyFlowCollector(collector, repository))
    }
}
