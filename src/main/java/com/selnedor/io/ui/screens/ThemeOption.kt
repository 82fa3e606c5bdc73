/*
 * Pairs a title and icon with a ThemePreference value.
 */
package com.selnedor.io.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.selnedor.io.data.ThemePreference

data class ThemeOption(
    val title: String,
    val icon: ImageVector,
    val preference: ThemePreference
)
