package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThumbnailPositionFlowCollector(
    private val collector: FlowCollector<Int>,
    private val repository: SettingsRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val storedPosition = value[repository.THUMBNAIL_POSITION_KEY]
        // A missing key yields 33. A stored value passes through without a range check.
        val position = storedPosition ?: 33
        collector.emit(position)
    }
}
