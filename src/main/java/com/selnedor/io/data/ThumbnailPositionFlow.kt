/*
 * Exposes the thumbnail position preference as a Flow of Int: each collect subscribes upstream
 * through a new ThumbnailPositionFlowCollector, which supplies the default.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThumbnailPositionFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(ThumbnailPositionFlowCollector(collector, repository))
    }
}
