/*
 * Cold Float flow: each collect runs the upstream Preferences flow through a
 * GestureVolumeSensitivityCollector, so each snapshot yields one sensitivity value and upstream
 * exceptions reach the caller.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GestureVolumeSensitivityFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(
            GestureVolumeSensitivityCollector(
                collector = collector,
                repository = repository,
            ),
        )
    }
}
