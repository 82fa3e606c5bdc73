/*
 * Adapts a Preferences flow into a Long flow; each collection wraps the downstream collector in
 * PlaybackPositionMapCollector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackPositionMapFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Long>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Each collect call starts its own collection of upstream.
        upstream.collect(PlaybackPositionMapCollector(collector, key))
    }
}
