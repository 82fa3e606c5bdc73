/*
 * Shows the settings as a list of four categories and, once one is chosen, that category's
 * controls in the same scrolling column. The open page is a saveable string. The category entries
 * set it, and the back arrow or system back clears it. The when over it must use the same strings
 * as the category titles. Controls read the repository's flows or the activity-scoped
 * SettingsViewModel's state and write through viewModel.set with the matching key, storing enums
 * by ordinal. SwitchRow and SliderRow render nothing until their flow first emits, and sliders
 * save only when a drag ends.
 */
package com.selnedor.io.ui.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selnedor.io.data.AppColorPreference
import com.selnedor.io.data.OrientationPreference
import com.selnedor.io.data.ThemePreference
import com.selnedor.io.data.ThumbnailStrategy
import com.selnedor.io.ui.theme.AppColors
import com.selnedor.io.viewmodel.SettingsViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Composable
fun SettingsScreen() {
    // Scoped to the activity, so every screen that asks for it with the same owner gets the same
    // view model and repository.
    val viewModel: SettingsViewModel = viewModel(LocalContext.current as ComponentActivity)
    val repository = viewModel.repository
    // Null shows the category list. rememberSaveable keeps the open page across configuration
    // changes.
    var page by rememberSaveable { mutableStateOf<String?>(null) }
    // Enabled only while a page is open, so back closes the page first and otherwise falls through
    // to the default handling.
    BackHandler(page != null) { page = null }
    // Each click stores the category title, which the when below matches exactly.
    val categories = listOf(
        SettingsCategory("Appearance", "Theme and colour", Icons.Default.Face) { page = "Appearance" },
        SettingsCategory("Player", "Resume, speed, autoplay, orientation", Icons.Default.PlayArrow) { page = "Player" },
        SettingsCategory("Gestures", "Seek, brightness, volume, zoom", Icons.Default.ThumbUp) { page = "Gestures" },
        SettingsCategory("Thumbnails", "Which frame a video shows", Icons.AutoMirrored.Filled.List) { page = "Thumbnails" }
    )
    Column(Modifier.verticalScroll(rememberScrollState())) {
        page?.let {
            // The title and back arrow appear only on a page, not on the category list.
            ListItem(headlineContent = { Text(it, style = MaterialTheme.typography.titleLarge) }, leadingContent = {
                IconButton(onClick = { page = null }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            })
        }
        when (page) {
            null -> categories.forEach { category ->
                ListItem(
                    headlineContent = { Text(category.title) },
                    supportingContent = { Text(category.subtitle) },
                    leadingContent = { Icon(category.icon, null) },
                    modifier = Modifier.clickable(onClick = category.onClick)
                )
            }
            "Appearance" -> {
                // These collectAsState calls take no initial value, so the view model must expose
                // them as StateFlow, which always has a current value.
                val theme by viewModel.themePreference.collectAsState()
                val color by viewModel.colorPreference.collectAsState()
                // A theme is selected when it equals the stored preference, and a click writes its
                // ordinal.
                listOf(
                    ThemeOption("System", Icons.Default.Settings, ThemePreference.SYSTEM),
                    ThemeOption("Light", Icons.Default.Star, ThemePreference.LIGHT),
                    ThemeOption("Dark", Icons.Default.Face, ThemePreference.DARK),
                    ThemeOption("AMOLED", Icons.Default.Lock, ThemePreference.AMOLED)
                ).forEach { Choice(it.title, theme == it.preference, it.icon) { viewModel.set(repository.THEME_KEY, it.preference.ordinal) } }
                // AppColors is indexed by ordinal, so its order must follow AppColorPreference.
                // Chunks of five make the rows, so 12 colours give rows of 5, 5 and 2.
                AppColorPreference.entries.map { ColorOption(label(it), AppColors[it.ordinal], it) }.chunked(5).forEach { row ->
                    Row(Modifier.padding(horizontal = 8.dp)) {
                        row.forEach { option ->
                            val selected = if (option.preference == color) 3.dp else 0.dp
                            // The selected swatch gets a 3 dp ring and the same inner padding, so
                            // the coloured circle shrinks inside the ring. Other swatches use 0 dp
                            // for both.
                            Box(Modifier.padding(8.dp).size(40.dp).border(selected, MaterialTheme.colorScheme.onSurface, CircleShape)
                                .padding(selected).background(option.colorValue, CircleShape)
                                .clickable { viewModel.set(repository.COLOR_KEY, option.preference.ordinal) }
                                .semantics { contentDescription = option.name })
                        }
                    }
                }
            }
            "Player" -> {
                // Each SwitchRow collects its own flow and writes its own key, and the two must
                // name the same setting.
                SwitchRow("Resume playback", repository.resume, repository.RESUME_KEY, viewModel)
                SwitchRow("Remember audio and subtitle tracks", repository.rememberSelections, repository.REMEMBER_SELECTIONS_KEY, viewModel)
                SwitchRow("Remember brightness", repository.rememberBrightness, repository.REMEMBER_BRIGHTNESS_KEY, viewModel)
                SwitchRow("Autoplay", repository.autoplay, repository.AUTOPLAY_KEY, viewModel)
                SwitchRow("Background play", repository.backgroundPlay, repository.BACKGROUND_PLAY_KEY, viewModel)
                SwitchRow("Picture-in-picture", repository.pip, repository.PIP_KEY, viewModel)
                // The speed slider covers 0.25..2, with 1.25 shown as 1.25x.
                SliderRow("Playback speed", repository.playbackSpeed, 0.25f..2f, { "%.2fx".format(it) }) { viewModel.set(repository.PLAYBACK_SPEED_KEY, it) }
                // Null until loaded, so no radio button is selected at first.
                val orientation by repository.orientation.collectAsState(null)
                // label turns SENSOR_LANDSCAPE into Sensor landscape.
                OrientationPreference.entries.forEach { Choice(label(it), orientation == it) { viewModel.set(repository.ORIENTATION_KEY, it.ordinal) } }
            }
            "Gestures" -> {
                SwitchRow("Seek", repository.gestureSeek, repository.GESTURE_SEEK_KEY, viewModel)
                // Sensitivity sliders use the default range of 0.1..1.
                SliderRow("Seek sensitivity", repository.gestureSeekSensitivity) { viewModel.set(repository.GESTURE_SEEK_SENSITIVITY_KEY, it) }
                SwitchRow("Brightness", repository.gestureBrightness, repository.GESTURE_BRIGHTNESS_KEY, viewModel)
                SliderRow("Brightness sensitivity", repository.gestureBrightnessSensitivity) { viewModel.set(repository.GESTURE_BRIGHTNESS_SENSITIVITY_KEY, it) }
                SwitchRow("Volume", repository.gestureVolume, repository.GESTURE_VOLUME_KEY, viewModel)
                SliderRow("Volume sensitivity", repository.gestureVolumeSensitivity) { viewModel.set(repository.GESTURE_VOLUME_SENSITIVITY_KEY, it) }
                SwitchRow("Zoom", repository.gestureZoom, repository.GESTURE_ZOOM_KEY, viewModel)
                SwitchRow("Pan", repository.gesturePan, repository.GESTURE_PAN_KEY, viewModel)
                SwitchRow("Double tap", repository.gestureDoubleTap, repository.GESTURE_DOUBLE_TAP_KEY, viewModel)
            }
            "Thumbnails" -> {
                // Null until loaded, so no option is selected at first.
                val strategy by repository.thumbnailStrategy.collectAsState(null)
                listOf(
                    ThumbnailOption("First frame", "The video's opening frame", Icons.Default.PlayArrow, ThumbnailStrategy.FIRST_FRAME),
                    ThumbnailOption("Frame at position", "The frame at the position below", Icons.Default.Place, ThumbnailStrategy.FRAME_AT_POSITION),
                    ThumbnailOption("Hybrid", "The frame at the position, else the first", Icons.Default.Build, ThumbnailStrategy.HYBRID)
                ).forEach { Choice(it.title, strategy == it.strategy, it.icon, it.subtitle) { viewModel.set(repository.THUMBNAIL_STRATEGY_KEY, it.strategy.ordinal) } }
                // Remembered so the mapped flow stays the same object across recompositions. A new
                // flow each time would make SliderRow's collectAsState start over.
                val position = remember { repository.thumbnailPosition.map { it.toFloat() } }
                // The Float slider value is rounded on save, so 33.4 stores 33.
                SliderRow("Thumbnail position", position, 0f..100f, { "${it.roundToInt()}%" }) { viewModel.set(repository.THUMBNAIL_POSITION_KEY, it.roundToInt()) }
            }
        }
    }
}

/**
 * Lowercases the enum name, turns underscores into spaces and capitalises the first letter.
 */
private fun label(value: Enum<*>) = value.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

@Composable
private fun Choice(title: String, selected: Boolean, icon: ImageVector? = null, subtitle: String? = null, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = icon?.let { { Icon(it, null) } },
        trailingContent = { RadioButton(selected, onClick) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

@Composable
private fun SwitchRow(title: String, flow: Flow<Boolean>, key: Preferences.Key<Boolean>, viewModel: SettingsViewModel) {
    // Renders nothing until the flow first emits, so the switch never shows a guessed state. The
    // switch writes its new value, and a row click writes the opposite of the current one.
    val checked = flow.collectAsState(null).value ?: return
    ListItem(
        headlineContent = { Text(title) },
        trailingContent = { Switch(checked, { viewModel.set(key, it) }) },
        modifier = Modifier.clickable { viewModel.set(key, !checked) }
    )
}

@Composable
private fun SliderRow(
    title: String,
    flow: Flow<Float>,
    range: ClosedFloatingPointRange<Float> = 0.1f..1f,
    format: (Float) -> String = { "%.2f".format(it) },
    save: (Float) -> Unit
) {
    // Nothing is shown before the first stored value arrives.
    val stored = flow.collectAsState(null).value ?: return
    // The local value follows the drag and is reset from the store whenever the stored value
    // changes. save runs once when the drag ends, so dragging from 0.50 to 0.80 writes only 0.80.
    var value by remember(stored) { mutableFloatStateOf(stored) }
    ListItem(headlineContent = { Text("$title: ${format(value)}") }, supportingContent = {
        Slider(value, { value = it }, valueRange = range, onValueChangeFinished = { save(value) })
    })
}
