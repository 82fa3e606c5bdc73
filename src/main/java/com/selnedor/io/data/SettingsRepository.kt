/*
 * Keeps the app's settings and per-URL playback state in a single preferences DataStore and
 * exposes them as typed flows. Each setting has a key field and a matching flow over the store's
 * data, and the mapping classes read those keys only when a Preferences value is emitted. Writes
 * go through store.edit, either by the generic set for any key or by the save methods. Those
 * methods build per-URL keys from a prefix plus the URL string. The store comes from a
 * process-wide map keyed by file, so any number of SettingsRepository instances share one
 * DataStore.
 */
package com.selnedor.io.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File
import kotlinx.coroutines.flow.Flow

/**
 * Every setting in one preferences DataStore (one per file, shared by all instances); enums are stored
 * as their ordinal.
 */
class SettingsRepository(context: Context) {
    /**
     * DataStore allows only one active instance per file, so the map hands every repository the
     * same instance. The lock makes the check-and-create atomic when two repositories are built on
     * different threads.
     */
    private val store = context.preferencesDataStoreFile("settings").let { file ->
        synchronized(stores) { stores.getOrPut(file) { PreferenceDataStoreFactory.create { file } } }
    }

    /**
     * The name strings are what is written to disk. Renaming a key leaves the earlier value under
     * the old name, so reads then see the key as missing.
     */
    val THEME_KEY = intPreferencesKey("theme")
    val COLOR_KEY = intPreferencesKey("color")
    val THUMBNAIL_STRATEGY_KEY = intPreferencesKey("thumbnail_strategy")
    val THUMBNAIL_POSITION_KEY = intPreferencesKey("thumbnail_position")
    val RESUME_KEY = booleanPreferencesKey("resume")
    val PLAYBACK_SPEED_KEY = floatPreferencesKey("playback_speed")
    val REMEMBER_SELECTIONS_KEY = booleanPreferencesKey("remember_selections")
    val REMEMBER_BRIGHTNESS_KEY = booleanPreferencesKey("remember_brightness")
    val ORIENTATION_KEY = intPreferencesKey("orientation")
    val AUTOPLAY_KEY = booleanPreferencesKey("autoplay")
    val BACKGROUND_PLAY_KEY = booleanPreferencesKey("background_play")
    val PIP_KEY = booleanPreferencesKey("pip")
    val GESTURE_SEEK_KEY = booleanPreferencesKey("gesture_seek")
    val GESTURE_SEEK_SENSITIVITY_KEY = floatPreferencesKey("gesture_seek_sensitivity")
    val GESTURE_BRIGHTNESS_KEY = booleanPreferencesKey("gesture_brightness")
    val GESTURE_BRIGHTNESS_SENSITIVITY_KEY = floatPreferencesKey("gesture_brightness_sensitivity")
    val GESTURE_VOLUME_KEY = booleanPreferencesKey("gesture_volume")
    val GESTURE_VOLUME_SENSITIVITY_KEY = floatPreferencesKey("gesture_volume_sensitivity")
    val GESTURE_ZOOM_KEY = booleanPreferencesKey("gesture_zoom")
    val GESTURE_PAN_KEY = booleanPreferencesKey("gesture_pan")
    val GESTURE_DOUBLE_TAP_KEY = booleanPreferencesKey("gesture_double_tap")

    /**
     * All flows share this one data flow. Each is cold and reads its key only when a Preferences
     * value arrives. Property initializers run in order, so store must be declared before data.
     */
    private val data = store.data
    val themePreference: Flow<ThemePreference> = ThemePreferenceFlow(data, this)
    val colorPreference: Flow<AppColorPreference> = ColorFlow(data, this)
    val thumbnailStrategy: Flow<ThumbnailStrategy> = ThumbnailStrategyFlow(data, this)
    val thumbnailPosition: Flow<Int> = ThumbnailPositionFlow(data, this)
    val resume: Flow<Boolean> = ResumeFlow(data, this)
    val playbackSpeed: Flow<Float> = PlaybackSpeedFlow(data, this)
    val rememberSelections: Flow<Boolean> = RememberSelectionsFlow(data, this)
    val rememberBrightness: Flow<Boolean> = RememberBrightnessFlow(data, this)
    val orientation: Flow<OrientationPreference> = OrientationPreferenceFlow(data, this)
    val autoplay: Flow<Boolean> = AutoplayFlow(data, this)
    val backgroundPlay: Flow<Boolean> = BackgroundPlayFlow(data, this)
    val pip: Flow<Boolean> = PipFlow(data, this)
    val gestureSeek: Flow<Boolean> = GestureSeekFlow(data, this)
    val gestureSeekSensitivity: Flow<Float> = GestureSeekSensitivityFlow(data, this)
    val gestureBrightness: Flow<Boolean> = GestureBrightnessFlow(data, this)
    val gestureBrightnessSensitivity: Flow<Float> = GestureBrightnessSensitivityFlow(data, this)
    val gestureVolume: Flow<Boolean> = GestureVolumeFlow(data, this)
    val gestureVolumeSensitivity: Flow<Float> = GestureVolumeSensitivityFlow(data, this)
    val gestureZoom: Flow<Boolean> = GestureZoomFlow(data, this)
    val gesturePan: Flow<Boolean> = GesturePanFlow(data, this)
    val gestureDoubleTap: Flow<Boolean> = GestureDoubleTapFlow(data, this)

    /**
     * The key's type parameter ties the value to it, so a Float key only accepts a Float. The edit
     * is one atomic read-modify-write, and the call suspends until the change is persisted.
     */
    suspend fun <T> set(key: Preferences.Key<T>, value: T) {
        store.edit { it[key] = value }
    }

    /**
     * Each URL gets its own key: a URL u is stored under position_u. The reader in
     * playbackPosition must build the same string from the same URL.
     */
    suspend fun savePlaybackPosition(url: String, position: Long) {
        store.edit { savePlaybackPositionEdit(it, longPreferencesKey("position_$url"), position) }
    }

    suspend fun saveAudioTrack(url: String, id: String) {
        store.edit { saveAudioTrackEdit(it, stringPreferencesKey("audio_track_$url"), id) }
    }

    suspend fun saveTextTrack(url: String, id: String) {
        store.edit { saveTextTrackEdit(it, stringPreferencesKey("text_track_$url"), id) }
    }

    /**
     * Reads use the same prefixes as the matching save methods. Changing a prefix in one place but
     * not the other separates reads from writes.
     */
    fun playbackPosition(url: String): Flow<Long> = PlaybackPositionMapFlow(data, longPreferencesKey("position_$url"))

    fun audioTrack(url: String): Flow<String> = AudioTrackMapFlow(data, stringPreferencesKey("audio_track_$url"))

    fun textTrack(url: String): Flow<String> = TextTrackMapFlow(data, stringPreferencesKey("text_track_$url"))

    private companion object {
        // Guarded by synchronized in the store initializer, and no entry is ever removed.
        val stores = HashMap<File, DataStore<Preferences>>()
    }
}
