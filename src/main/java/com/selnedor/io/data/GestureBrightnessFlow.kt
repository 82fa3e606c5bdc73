/*
 * Adapts a Preferences flow into a Boolean flow that stays cold: nothing is read until collect is
 * called.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GestureBrightnessFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each upstream snapshot emits one Boolean, with an absent key giving true.
        flow.collect(GestureBrightnessCollector(collector, repository))
    }
}
