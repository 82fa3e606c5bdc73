/*
 * One media item; isAudio defaults to false and duration to 0.
 */
package com.selnedor.io.ui.screens

data class LocalVideo(
    val id: Long,
    val name: String,
    val uri: String,
    val isAudio: Boolean = false,
    val duration: Long = 0L
)
