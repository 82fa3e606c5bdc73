/*
 * Holds the bottom-bar icons and labels and the player route's content as single lambda instances,
 * so MainApp passes the same objects on every recomposition. The player lambda reads the route's
 * url argument and undoes the URLEncoder step that openPlayer applied.
 */
package com.selnedor.io

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavBackStackEntry
import com.selnedor.io.ui.screens.PlayerScreen
import java.net.URLDecoder

object ComposableSingletonsMainActivityKt {
    internal val homeIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_home), "Home")
    }

    internal val homeLabel: @Composable () -> Unit = {
        Text("Home")
    }

    internal val audioIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_music), "Audio")
    }

    internal val audioLabel: @Composable () -> Unit = {
        Text("Audio")
    }

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, "Settings")
    }

    internal val settingsLabel: @Composable () -> Unit = {
        Text("Settings")
    }

    /**
     * A missing argument becomes an empty string. Example: "a b" is sent as "a%2Bb", navigation
     * yields "a+b", and this decode gives back "a b".
     */
    internal val playerDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val url = backStackEntry.arguments?.getString("url") ?: ""
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            PlayerScreen(decodedUrl)
        }
}
