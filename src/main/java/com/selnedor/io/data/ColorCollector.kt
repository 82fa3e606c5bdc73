/*
 * Converts each Preferences snapshot into an AppColorPreference by reading the stored ordinal,
 * using PURPLE's ordinal when no color is saved, and forwards the result downstream.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ColorCollector(
    private val collector: FlowCollector<AppColorPreference>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The color is stored as the enum's ordinal
        val colorIndex = value[repository.COLOR_KEY] ?: AppColorPreference.PURPLE.ordinal
        // Looks up the enum constant by array position, so an index outside the enum's range
        // throws.
        val colorPreference = AppColorPreference.values()[colorIndex]
        collector.emit(colorPreference)
    }
}
