/*
 * Names three thumbnail strategies; the constants carry no behaviour or data of their own.
 */
package com.selnedor.io.data

enum class ThumbnailStrategy {
    FIRST_FRAME,
    FRAME_AT_POSITION,
    HYBRID
}
