/*
 * Exposes the theme setting as a flow: collecting it collects upstream preferences through a
 * ThemePreferenceFlowCollector that turns every snapshot into a ThemePreference.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ThemePreferenceFlow(
  private val upstream: Flow<Preferences>,
  private val repository: SettingsRepository
) : Flow<ThemePreference> {
  public override suspend fun collect(collector: FlowCollector<ThemePreference>) {
    upstream.collect(ThemePreferenceFlowCollector(collector, repository))
  }
}
