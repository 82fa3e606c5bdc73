/*
 * Bundles a title, subtitle and icon with a ThumbnailStrategy value.
 */
package com.selnedor.io.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.selnedor.io.data.ThumbnailStrategy

data class ThumbnailOption(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val strategy: ThumbnailStrategy
)
