/*
 * Extracts the thumbnail position from every Preferences snapshot and re-emits it as an Int.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThumbnailPositionFlowCollector(
    private val collector: FlowCollector<Int>,
    private val repository: SettingsRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // Falls back to 33 when the key has never been written, and passes stored values through
        // unchanged.
        val position = value[repository.THUMBNAIL_POSITION_KEY] ?: 33
        collector.emit(position)
    }
}
