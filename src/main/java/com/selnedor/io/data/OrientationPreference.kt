/*
 * Enumerates four orientation choices that an orientation preference can take: automatic,
 * landscape, portrait, and sensor landscape.
 */
package com.selnedor.io.data

enum class OrientationPreference {
    AUTO, LANDSCAPE, PORTRAIT, SENSOR_LANDSCAPE
}
