/*
 * Implements LocationSimulator's per-point and stop hooks by calling the wrapped AMDevice. The
 * companion map keeps one simulator per device, created on first request; computeIfAbsent makes
 * concurrent requests for the same device share that instance.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import java.util.concurrent.ConcurrentHashMap

class DeviceLocationSimulator(private val myDevice: AMDevice) : LocationSimulator() {
  override fun simulateLocation(location: Location) = myDevice.simulateLocation(location.latitude, location.longitude)

  override fun doStopLocationSimulation() = myDevice.stopLocationSimulation()

  companion object {
    private val deviceToServiceMapping = ConcurrentHashMap<AMDevice, DeviceLocationSimulator>()

    fun getInstance(targetDevice: AMDevice): DeviceLocationSimulator {
      return deviceToServiceMapping.computeIfAbsent(targetDevice) { DeviceLocationSimulator(targetDevice) }
    }
  }
}
