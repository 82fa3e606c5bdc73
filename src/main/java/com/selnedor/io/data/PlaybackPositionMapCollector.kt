/*
 * Turns each Preferences snapshot into the Long stored under key and forwards it downstream.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackPositionMapCollector(
    private val collector: FlowCollector<Long>,
    private val key: Preferences.Key<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits 0L, so an unsaved value reads as zero.
        collector.emit(value[key] ?: 0L)
    }
}
