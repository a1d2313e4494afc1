/*
 * Base class that applies simulated locations to a target. Subclasses say how one location is
 * applied and how simulation ends. The base class handles scenario playback: a one-point list is
 * applied at once, and a longer list is replayed one point per interval on a daemon timer thread.
 * Only one playback task is tracked, and starting a new scenario or stopping cancels it first. The
 * companion picks the simulator or device subclass from the build destination.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.jetbrains.cidr.execution.BuildDestination
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import java.util.Timer
import java.util.TimerTask

abstract class LocationSimulator {

  protected abstract fun simulateLocation(location: Location)
  protected abstract fun doStopLocationSimulation()

  /**
   * As a daemon thread, the timer does not keep the JVM alive. The same timer serves every
   * scenario this instance plays.
   */
  private val myTimer: Timer = Timer("Location simulation timer", true)
  private var myCurrentTimerTask: TimerTask? = null

  fun simulateLocationScenario(locations: List<Location>) {
    removeCurrentLocationSimulationTask()
    // An empty list takes the timer branch, where the task cancels itself on its first run.
    if (locations.size == 1) {
      simulateLocation(locations.first())
    }
    else {
      scheduleTimedSimulatorLocationUpdate(locations)
    }
  }

  fun stopLocationSimulation() {
    removeCurrentLocationSimulationTask()
    doStopLocationSimulation()
  }

  private fun removeCurrentLocationSimulationTask() {
    myCurrentTimerTask?.cancel()
    // purge drops cancelled tasks from the timer's queue.
    myTimer.purge()
  }

  private fun scheduleTimedSimulatorLocationUpdate(locations: List<Location>) {
    val locationSimulationTask = object : TimerTask() {
      private var myLastLocationIndex = 0

      // With three locations, the ticks at 0, 1000 and 2000 ms apply them in order, and the tick
      // at 3000 ms cancels the task. The last location stays applied.
      override fun run() {
        if (myLastLocationIndex < locations.size) {
          simulateLocation(locations[myLastLocationIndex])
          myLastLocationIndex++
        }
        else {
          cancel()
        }
      }
    }
    myCurrentTimerTask = locationSimulationTask
    myTimer.schedule(locationSimulationTask, 0, SIMULATION_INTERVAL_MILLIS)
  }

  companion object {
    const val SIMULATION_INTERVAL_MILLIS = 1000L

    /**
     * The simulator check comes before the device check. Any other destination gets null, meaning
     * no simulation.
     */
    fun getInstance(buildDestination: BuildDestination): LocationSimulator? {
      return when {
        buildDestination.sdk.platform.isSimulator -> {
          getInstanceForSimulator(buildDestination)
        }
        buildDestination.isDevice -> {
          getInstanceForDevice(buildDestination.deviceSafe)
        }
        else ->
          null
      }
    }

    @JvmStatic
    fun getInstanceForSimulator(buildDestination: BuildDestination): SimulatorLocationSimulator? {
      // A simulator destination with no udid gets no simulator.
      val udid = buildDestination.simulator?.udid ?: return null
      return SimulatorLocationSimulator.getInstance(udid)
    }

    @JvmStatic
    fun getInstanceForDevice(device: AMDevice): DeviceLocationSimulator {
      return DeviceLocationSimulator.getInstance(device)
    }
  }

}
