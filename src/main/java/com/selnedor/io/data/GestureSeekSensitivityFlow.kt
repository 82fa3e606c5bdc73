/*
 * Cold Float flow over Preferences; each collect call starts a fresh upstream collection through
 * GestureSeekSensitivityCollector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GestureSeekSensitivityFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Emits one Float per upstream snapshot, with an unset key arriving as 0.5f.
        flow.collect(GestureSeekSensitivityCollector(collector, repository))
    }
}
