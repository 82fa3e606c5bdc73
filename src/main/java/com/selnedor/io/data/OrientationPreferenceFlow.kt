/*
 * Exposes the orientation setting as a flow: collecting it collects the upstream preferences
 * through an OrientationPreferenceFlowCollector, which maps every snapshot to an
 * OrientationPreference for the caller.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class OrientationPreferenceFlow(
  private val upstream: Flow<Preferences>,
  private val repository: SettingsRepository
) : Flow<OrientationPreference> {
  public override suspend fun collect(collector: FlowCollector<OrientationPreference>) {
    upstream.collect(OrientationPreferenceFlowCollector(collector, repository))
  }
}
