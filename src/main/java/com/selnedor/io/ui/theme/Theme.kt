/*
 * Builds the app's Material 3 colour scheme from three settings and hands it to MaterialTheme for
 * everything composed inside. First the theme preference decides light or dark. Then either the
 * device's dynamic palette is used, or a scheme is built around the chosen accent colour. Finally,
 * AMOLED paints the background and surface black.
 */
package com.selnedor.io.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import com.selnedor.io.data.AppColorPreference
import com.selnedor.io.data.ThemePreference

/** The primary colour of each AppColorPreference, in its declaration order. */
val AppColors = listOf(
    Color(0xFF6750A4), Color(0xFF1E88E5), Color(0xFF43A047), Color(0xFFFB8C00), Color(0xFFE53935),
    Color(0xFFD81B60), Color(0xFF00897B), Color(0xFFFDD835), Color(0xFF00ACC1), Color(0xFF3949AB)
)

@Composable
fun AgonAppTheme(
    appTheme: ThemePreference,
    colorTheme: AppColorPreference,
    dynamicColor: Boolean,
    content: @Composable () -> Unit
) {
    // SYSTEM follows the device, and AMOLED counts as dark, so it starts from a dark scheme.
    val dark = when (appTheme) {
        ThemePreference.SYSTEM -> isSystemInDarkTheme()
        ThemePreference.LIGHT -> false
        ThemePreference.DARK, ThemePreference.AMOLED -> true
    }
    // This looks the colour up by ordinal, so AppColors must list one colour per
    // AppColorPreference, in the same order. An enum constant beyond the list would throw.
    val primary = AppColors[colorTheme.ordinal]
    // The text colour on primary is chosen for contrast: a primary with luminance above 0.5 gets
    // black, and any darker one gets white.
    val onPrimary = if (primary.luminance() > 0.5f) Color.Black else Color.White
    val scheme = when {
        // Dynamic colour needs Android 12 (S). When it is used, colorTheme is ignored; on older
        // devices the flag has no effect.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
        dark -> darkColorScheme(primary = primary, onPrimary = onPrimary)
        else -> lightColorScheme(primary = primary, onPrimary = onPrimary)
    }
    // The AMOLED override is applied after the scheme is chosen, so it also blackens dynamic
    // schemes.
    MaterialTheme(
        colorScheme = if (appTheme == ThemePreference.AMOLED) scheme.copy(background = Color.Black, surface = Color.Black) else scheme,
        content = content
    )
}
