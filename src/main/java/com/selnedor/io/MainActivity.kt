/*
 * Starts the app and hosts its Compose UI: the activity reads an optional view link, applies the
 * theme chosen in SettingsViewModel, and hands the link to MainApp. MainApp builds a three-tab
 * bottom bar over a NavHost whose tab routes share a back stack rooted at home. Links from the
 * home and audio screens or from the launching intent all go through openPlayer, which encodes the
 * URL into the player route that playerDestination decodes.
 */
package com.selnedor.io

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.selnedor.io.ui.screens.AudioScreen
import com.selnedor.io.ui.screens.HomeScreen
import com.selnedor.io.ui.screens.SettingsScreen
import com.selnedor.io.ui.theme.AgonAppTheme
import com.selnedor.io.viewmodel.SettingsViewModel
import java.net.URLEncoder

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Handle deep links (ACTION_VIEW intents)
        val externalVideoUrl = if (intent?.action == android.content.Intent.ACTION_VIEW) {
            // Only a view intent supplies a link; any other launch leaves this null, so no player
            // is opened.
            intent.data?.toString()
        } else {
            null
        }

        setContent {
            val settingsViewModel: SettingsViewModel = viewModel()
            // Collecting both preference flows makes the theme recompose as soon as either setting
            // changes.
            val theme by settingsViewModel.themePreference.collectAsState()
            val colorTheme by settingsViewModel.colorPreference.collectAsState()
            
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

@Composable
fun MainApp(externalVideoUrl: String?) {
    val navController = rememberNavController()
    val lambdas = ComposableSingletonsMainActivityKt
    val tabs = listOf(
        Triple("home", lambdas.homeIcon, lambdas.homeLabel),
        Triple("audio", lambdas.audioIcon, lambdas.audioLabel),
        Triple("settings", lambdas.settingsIcon, lambdas.settingsLabel)
    )
    // The route is read from the back stack; while the player route is shown it matches no tab, so
    // none is marked selected.
    Scaffold(bottomBar = {
        val route = navController.currentBackStackEntryAsState().value?.destination?.route
        NavigationBar {
            tabs.forEach { (tab, icon, label) ->
                NavigationBarItem(selected = route == tab, icon = icon, label = label, onClick = {
                    navController.navigate(tab) {
                        // Popping to home keeps at most one tab above home, so back from any tab
                        // returns there.
                        popUpTo("home")
                        // Tapping the tab already on top reuses it instead of stacking a copy.
                        launchSingleTop = true
                    }
                })
            }
        }
    }) { padding ->
        NavHost(navController, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home") { HomeScreen { navController.openPlayer(it) } }
            composable("audio") { AudioScreen { navController.openPlayer(it) } }
            composable("settings") { SettingsScreen() }
            composable("player/{url}", content = lambdas.playerDestination)
        }
        // Keyed on the link, the effect runs after this composition, when NavHost has already set
        // the graph, and does not repeat while the link stays the same.
        LaunchedEffect(externalVideoUrl) {
            externalVideoUrl?.let { navController.openPlayer(it) }
        }
    }
}

/** Navigation decodes the path argument once and playerDestination once more, so the URL is encoded twice. */
fun NavController.openPlayer(url: String) = navigate("player/" + Uri.encode(URLEncoder.encode(url, "UTF-8")))
