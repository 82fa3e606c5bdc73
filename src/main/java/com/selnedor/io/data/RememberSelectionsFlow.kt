/*
 * Turns a stream of preferences snapshots into a stream of the remember-selections flag by
 * collecting upstream through a RememberSelectionsFlowCollector around the caller's collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class RememberSelectionsFlow(
  private val upstream: Flow<Preferences>,
  private val repository: SettingsRepository
) : Flow<Boolean> {
  public override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(RememberSelectionsFlowCollector(collector, repository))
  }
}
