/*
 * Defines a fixed set of ten named colors that an app color preference can hold.
 */
package com.selnedor.io.data

enum class AppColorPreference {
    PURPLE, BLUE, GREEN, ORANGE, RED, PINK, TEAL, YELLOW, CYAN, INDIGO
}
