/*
 * Decodes the thumbnail strategy, which is stored as an enum ordinal, from each Preferences
 * snapshot.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThumbnailStrategyFlowCollector(
    private val collector: FlowCollector<ThumbnailStrategy>,
    private val repository: SettingsRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // With nothing stored, HYBRID's ordinal is used, so reordering the enum entries changes
        // which strategy each stored integer means.
        val intValue = value[repository.THUMBNAIL_STRATEGY_KEY] ?: ThumbnailStrategy.HYBRID.ordinal
        // A stored integer outside 0 until values().size throws ArrayIndexOutOfBoundsException
        // here.
        val strategy = ThumbnailStrategy.values()[intValue]
        collector.emit(strategy)
    }
}
