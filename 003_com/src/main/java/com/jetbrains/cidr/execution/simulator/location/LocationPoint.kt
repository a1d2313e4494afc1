package com.jetbrains.cidr.execution.simulator.location

/**
 * One simulated position, in degrees. Scenarios are lists of these, replayed one per
 * [LocationSimulator.SIMULATION_INTERVAL_MILLIS].
 */
data class Location(val latitude: Double, val longitude: Double)
