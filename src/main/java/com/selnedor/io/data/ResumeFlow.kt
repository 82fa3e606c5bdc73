/*
 * Wraps a Preferences flow as a Boolean flow; each collection feeds upstream snapshots to
 * ResumeFlowCollector with the repository.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ResumeFlow(
    private val flow: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing is cached, so every collector starts its own collection of the upstream flow.
        flow.collect(ResumeFlowCollector(collector, repository))
    }
}
