/*
 * Process-wide holder for one shared ExoPlayer and a floating-mode flag.
 */
package com.selnedor.io

import androidx.media3.exoplayer.ExoPlayer

object SharedPlayer {
    var player: ExoPlayer? = null
    var isFloatingMode: Boolean = false
}
