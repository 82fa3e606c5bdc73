/*
 * Cold Boolean flow: each collect runs the upstream Preferences flow through a
 * GesturePanCollector, so each snapshot yields one flag and upstream exceptions reach the caller.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GesturePanFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            GesturePanCollector(
                collector = collector,
                repository = repository,
            ),
        )
    }
}
