/*
 * Builds a list of locations from alternating waypoint and timestamp calls, filling the gaps
 * between timestamped waypoints with evenly spaced interpolated points. Each addTimestamp call
 * applies to the most recently added location. Once any timestamp has been given, every location
 * must have one, and assertValidTimestampState checks this by comparing the two counters.
 * getLocationScenario runs that check before returning the accumulated list.
 */
package com.jetbrains.cidr.execution.simulator.location

import java.time.Instant
import kotlin.math.max
import org.jetbrains.annotations.NonNls

class LocationScenarioBuilder(private val interpolationIntervalInMillis: Long) {
  private val myLocationsList = mutableListOf<Location>()
  private var myPreviousDateTime: Instant? = null

  private var myProcessedTimestampsCount = 0
  private var myProcessedLocationsCount = 0

  fun addLocation(latitude: Double, longitude: Double) {
    assertValidTimestampState(myProcessedLocationsCount)
    myLocationsList.add(Location(latitude, longitude))
    myProcessedLocationsCount++
  }

  fun addTimestamp(timestamp: Instant) {
    if (myLocationsList.isEmpty()) {
      fail("attempt to add timestamp to unspecified waypoint.")
    }
    assertValidTimestampState(myProcessedLocationsCount - 1)

    myPreviousDateTime?.also {
      if (timestamp.isAfter(it)) {
        // The current waypoint is removed so that the interpolated points land between it and the
        // previous waypoint, then it is added back at the end.
        val currentLocation = myLocationsList.removeAt(myLocationsList.size - 1)
        val previousLocation = myLocationsList.last()
        val locationsToAdd = getLocationsCountBetween(timestamp, it)

        addInterpolatedLocations(previousLocation, currentLocation, locationsToAdd)
        myLocationsList.add(currentLocation)
      }
      else {
        fail("expected timestamps in strict ascending order.")
      }
    }
    myPreviousDateTime = timestamp
    myProcessedTimestampsCount++
  }

  fun getLocationScenario(): List<Location> {
    assertValidTimestampState(myProcessedLocationsCount)
    return myLocationsList
  }

  private fun assertValidTimestampState(expectedProcessedLocationsCount: Int) {
    if (myProcessedTimestampsCount > 0 && myProcessedTimestampsCount != expectedProcessedLocationsCount) {
      fail("not all waypoints contain timestamp.")
    }
  }

  private fun addInterpolatedLocations(previousLocation: Location, currentLocation: Location, locationsCount: Long) {
    // Dividing by count+1 puts the current location at step count+1, so the added points stop
    // short of it: latitude 0 to 3 with 2 points gives 1 and 2.
    val latitudeSpeed = (currentLocation.latitude - previousLocation.latitude) / (locationsCount + 1)
    val longitudeSpeed = (currentLocation.longitude - previousLocation.longitude) / (locationsCount + 1)

    (1..locationsCount).forEach { locationIndex ->
      myLocationsList.add(
        Location(previousLocation.latitude + latitudeSpeed * locationIndex,
                 previousLocation.longitude + longitudeSpeed * locationIndex)
      )
    }
  }

  private fun getLocationsCountBetween(currentInstant: Instant, previousInstant: Instant): Long {
    val timeInterval = currentInstant.toEpochMilli() - previousInstant.toEpochMilli()
    // With a 1000 ms interval and timestamps 3500 ms apart, 3500/1000 - 1 gives 2 points; any gap
    // shorter than twice the interval gives 0.
    return max(timeInterval / interpolationIntervalInMillis - 1, 0L)
  }

  private fun fail(@NonNls message: String): Nothing = throw LocationScenarioBuilderException(message)

  class LocationScenarioBuilderException(message: String) : RuntimeException(message)
}
