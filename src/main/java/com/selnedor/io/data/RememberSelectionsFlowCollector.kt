/*
 * Reads the remember-selections flag from every preferences snapshot and forwards it downstream,
 * so an absent key is emitted as true.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class RememberSelectionsFlowCollector(
  private val downstream: FlowCollector<Boolean>,
  private val repository: SettingsRepository
) : FlowCollector<Preferences> {
  public override suspend fun emit(value: Preferences) {
    val remember = value[repository.REMEMBER_SELECTIONS_KEY] ?: true
    downstream.emit(remember)
  }
}
