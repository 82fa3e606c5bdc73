/*
 * Exposes the theme and accent settings as StateFlows for the UI, and passes any preference write
 * to SettingsRepository on the view model's scope.
 */
package com.selnedor.io.viewmodel

import android.app.Application
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selnedor.io.data.AppColorPreference
import com.selnedor.io.data.SettingsRepository
import com.selnedor.io.data.ThemePreference
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    val repository = SettingsRepository(application)
    /**
     * Eagerly starts collecting at construction. Until the repository emits, value reads SYSTEM
     * (and PURPLE for colour).
     */
    val themePreference = repository.themePreference.stateIn(viewModelScope, SharingStarted.Eagerly, ThemePreference.SYSTEM)
    val colorPreference = repository.colorPreference.stateIn(viewModelScope, SharingStarted.Eagerly, AppColorPreference.PURPLE)

    /**
     * The write is fire-and-forget: this returns before the value is stored. Readers only see it
     * once the repository flow emits again.
     */
    fun <T> set(key: Preferences.Key<T>, value: T) {
        viewModelScope.launch { repository.set(key, value) }
    }
}
