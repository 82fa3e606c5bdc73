/*
 * Maps every preferences snapshot to an OrientationPreference and emits it to the wrapped
 * collector.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class OrientationPreferenceFlowCollector(
  private val downstream: FlowCollector<OrientationPreference>,
  private val repository: SettingsRepository
) : FlowCollector<Preferences> {
  public override suspend fun emit(value: Preferences) {
    // The setting is stored as an enum ordinal, so a missing key gives AUTO.ordinal and the lookup
    // below yields AUTO.
    val index = value[repository.ORIENTATION_KEY] ?: OrientationPreference.AUTO.ordinal
    val orientationPref = OrientationPreference.values()[index]
    downstream.emit(orientationPref)
  }
}
