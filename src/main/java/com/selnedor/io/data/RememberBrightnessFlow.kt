/*
 * Turns a stream of preferences snapshots into a stream of the remember-brightness flag by
 * collecting upstream through a RememberBrightnessFlowCollector around the caller's collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class RememberBrightnessFlow(
  private val upstream: Flow<Preferences>,
  private val repository: SettingsRepository
) : Flow<Boolean> {
  public override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(RememberBrightnessFlowCollector(collector, repository))
  }
}
