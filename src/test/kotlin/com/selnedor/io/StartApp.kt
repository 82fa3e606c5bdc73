package com.selnedor.io

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command (see README): launches the app and prints what its screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        compose.launchApp(System.getProperty("url"), System.getProperty("media")?.let(::File))
        compose.idle(2000)
        compose.waitForIdle()
        println("=== screen ===\n" + compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().joinToString("\n"))
    }
}
