/*
 * Parse a string as a coordinate, giving null when it is not numeric or is out of range.
 */
package com.jetbrains.cidr.execution.simulator.location

internal fun String.getValidLatitudeOrNull(): Double? = toDoubleOrNull()?.takeIf { it in -90.0..90.0 }

internal fun String.getValidLongitudeOrNull(): Double? = toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
