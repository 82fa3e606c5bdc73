package com.selnedor.io.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

// Data Models
data class SettingsCategory(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
