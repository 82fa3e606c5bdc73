/*
 * Adapts a Preferences flow into a string flow by wrapping each downstream collector in
 * TextTrackMapCollector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TextTrackMapFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Upstream is collected only when this flow is collected, once per collect call.
        upstream.collect(TextTrackMapCollector(collector, key))
    }
}
