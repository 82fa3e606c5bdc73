/*
 * Puts id under key in the given MutablePreferences; a later call with the same key overwrites it.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun saveTextTrackEdit(preferences: MutablePreferences, key: Preferences.Key<String>, id: String) {
    preferences[key] = id
}
