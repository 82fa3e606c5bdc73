/*
 * Maps every preferences snapshot to a ThemePreference and emits it to the wrapped collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class ThemePreferenceFlowCollector(
  private val downstream: FlowCollector<ThemePreference>,
  private val repository: SettingsRepository
) : FlowCollector<Preferences> {
  public override suspend fun emit(value: Preferences) {
    // The theme is stored as an enum ordinal; when the key is absent the SYSTEM ordinal is used,
    // so the next line picks SYSTEM.
    val index = value[repository.THEME_KEY] ?: ThemePreference.SYSTEM.ordinal
    val themePref = ThemePreference.values()[index]
    downstream.emit(themePref)
  }
}
