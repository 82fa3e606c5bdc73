/*
 * Stores position under key in the given MutablePreferences, replacing any value already saved for
 * that key.
 */
package com.selnedor.io.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun savePlaybackPositionEdit(preferences: MutablePreferences, key: Preferences.Key<Long>, position: Long) {
    preferences[key] = position
}
