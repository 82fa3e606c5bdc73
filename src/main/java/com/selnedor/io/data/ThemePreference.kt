/*
 * Lists four theme choices, including SYSTEM alongside explicit LIGHT, DARK and AMOLED.
 */
package com.selnedor.io.data

enum class ThemePreference {
    SYSTEM, LIGHT, DARK, AMOLED
}
