package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ResumeFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val storedResume = value[repository.RESUME_KEY]
        // Resume defaults to true when the key has never been written.
        val resume = storedResume ?: true
        collector.emit(resume)
    }
}
