/*
 * Maps each Preferences snapshot to the resume flag and passes it to the wrapped collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ResumeFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key defaults to true, so resume stays on until false is stored.
        val resume = value[repository.RESUME_KEY] ?: true
        collector.emit(resume)
    }
}
