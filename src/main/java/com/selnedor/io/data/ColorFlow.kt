/*
 * Cold flow of color preferences: each collect starts collecting the upstream Preferences flow and
 * wraps the caller's collector in a ColorCollector, which converts every snapshot.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ColorFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<AppColorPreference> {
    override suspend fun collect(collector: FlowCollector<AppColorPreference>) {
        upstream.collect(
            ColorCollector(
                collector = collector,
                repository = repository,
            ),
        )
    }
}
