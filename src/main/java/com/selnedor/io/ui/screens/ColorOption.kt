/*
 * Pairs a display name and Compose color with an AppColorPreference value.
 */
package com.selnedor.io.ui.screens

import androidx.compose.ui.graphics.Color
import com.selnedor.io.data.AppColorPreference

data class ColorOption(
    val name: String,
    val colorValue: Color,
    val preference: AppColorPreference
)
