/*
 * Turns each Preferences snapshot into the string stored under key and passes it downstream.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class TextTrackMapCollector(
    private val collector: FlowCollector<String>,
    private val key: Preferences.Key<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When key is absent, an empty string is emitted instead of null.
        collector.emit(value[key].orEmpty())
    }
}
