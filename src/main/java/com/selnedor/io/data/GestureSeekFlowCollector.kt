/*
 * Reads the gesture seek flag from every preferences snapshot and passes it downstream, using true
 * when the key is absent.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class GestureSeekFlowCollector(
  private val downstream: FlowCollector<Boolean>,
  private val repository: SettingsRepository
) : FlowCollector<Preferences> {
  public override suspend fun emit(value: Preferences) {
    val enabled = value[repository.GESTURE_SEEK_KEY] ?: true
    downstream.emit(enabled)
  }
}
