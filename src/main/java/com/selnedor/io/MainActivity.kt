package com.selnedor.io

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selnedor.io.ui.theme.AgonAppTheme
import com.selnedor.io.viewmodel.SettingsViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Handle deep links (ACTION_VIEW intents)
        val externalVideoUrl = if (intent?.action == android.content.Intent.ACTION_VIEW) {
            // Only ACTION_VIEW launches yield a URL, and intent data may be null. Any other launch
            // passes null, so MainApp opens without a preselected video.
            intent.data?.toString()
        } else {
            null
        }

        setContent {
            // The view model is scoped to this activity and survives configuration changes.
            val settingsViewModel: SettingsViewModel = viewModel()
            val theme by settingsViewModel.themePreference.collectAsState()
            val colorTheme by settingsViewModel.colorPreference.collectAsState()
            
            // Dynamic color is off, so colors come only from the stored preferences.
            val useDynamicColor = false 

            AgonAppTheme(
                appTheme = theme,
                colorTheme = colorTheme,
                dynamicColor = useDynamicColor
            ) {
                // Pass the external URL to be opened on launch
                MainApp(externalVideoUrl = externalVideoUrl)
            }
        }
    }
}
