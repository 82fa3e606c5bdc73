/*
 * Adapts a Preferences flow into a Boolean flow by wrapping each downstream collector in
 * GestureSeekFlowCollector at collection time.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GestureSeekFlowAlt(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Upstream snapshots pass straight to the wrapper; this class adds no filtering or
        // buffering.
        flow.collect(GestureSeekFlowCollector(collector, repository))
    }
}
