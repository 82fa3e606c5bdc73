package com.selnedor.io

import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test

/** The start command (see README): launches the app and prints what its screen shows. */
class StartApp : AppHost() {
    @Test
    fun start() {
        launchApp(System.getProperty("url"), System.getProperty("media")?.let(::File))
        idle(2000)
        compose.waitForIdle()
        println("=== screen ===\n" + compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().joinToString("\n"))
    }
}
