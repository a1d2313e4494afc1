/*
 * Sends simulated device locations to an iOS Simulator by posting a distributed notification
 * through the Objective-C runtime. Both base-class hooks, simulateLocation and
 * doStopLocationSimulation, go through one method. That method builds a userInfo dictionary
 * holding the target device UDID and, when a location is given, its latitude and longitude. A stop
 * sends the same dictionary without coordinates. Instances come only from getInstance, which keeps
 * one per UDID in the companion object.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.intellij.ui.mac.foundation.Foundation.NSAutoreleasePool
import com.intellij.ui.mac.foundation.Foundation.createDict
import com.intellij.ui.mac.foundation.Foundation.invoke
import com.intellij.ui.mac.foundation.Foundation.invokeVarArg
import com.intellij.ui.mac.foundation.Foundation.nsString
import com.intellij.ui.mac.foundation.Foundation.safeInvoke
import com.intellij.ui.mac.foundation.ID
import com.jetbrains.cidr.lang.OCLog

class SimulatorLocationSimulator private constructor(private val simulatorUDID: String) : LocationSimulator() {
  protected override fun simulateLocation(location: Location) {
    sendLocationUpdateNotification(location)
  }

  protected override fun doStopLocationSimulation() {
    sendLocationUpdateNotification(null)
  }

  private fun sendLocationUpdateNotification(location: Location?) {
    // Objective-C objects created below are autoreleased into this pool, and the finally block
    // drains it so they are released even when posting fails.
    val pool = NSAutoreleasePool()
    try {

      val keys = mutableListOf<String>()
      val values = mutableListOf<ID>()

      keys.add("simulateLocationDevices")
      // arrayWithObjects: is variadic and reads arguments until nil, so the ID.NIL terminator is
      // required or the call reads past the last argument.
      val devicesArray = invokeVarArg(
              "NSArray",
              "arrayWithObjects:",
              nsString(simulatorUDID),
        ID.NIL // end of list marker
      )
      values.add(devicesArray)

      // With a null location only the device key is added, which is the payload
      // doStopLocationSimulation sends.
      if (location != null) {
        keys.add("simulateLocationLatitude")
        values.add(createNSNumber(location.latitude))

        keys.add("simulateLocationLongitude")
        values.add(createNSNumber(location.longitude))
      }

      // keys and values are paired by index, so every keys.add must be followed by exactly one
      // values.add in the same order.
      val dict = createDict(keys.toTypedArray(), values.toTypedArray())

      val notificationCenter = invoke("NSDistributedNotificationCenter", "defaultCenter")
      invoke(notificationCenter, "postNotificationName:object:userInfo:",
             nsString(IPHONE_SIMULATOR_NOTIFICATION_KEY),
             ID.NIL,
             dict)
    }
    catch (e: Exception) {
      // Errors are logged and swallowed, so callers of simulateLocation or
      // doStopLocationSimulation never see an exception from here.
      OCLog.LOG.error("Something went wrong during location simulation", e)
    }
    finally {
      pool.drain()
    }
  }

  private fun createNSNumber(value: Double): ID {
    return safeInvoke("NSNumber", "numberWithDouble:", value)
  }

  companion object {
    /**
     * Maps each UDID to its simulator, so repeated getInstance calls with the same UDID return the
     * same object.
     */
    private val instances = mutableMapOf<String, SimulatorLocationSimulator>()
    private const val IPHONE_SIMULATOR_NOTIFICATION_KEY = "com.apple.iphonesimulator.simulateLocation"

    fun getInstance(simulatorUDID: String): SimulatorLocationSimulator {
      return instances.computeIfAbsent(simulatorUDID, {SimulatorLocationSimulator(it)})
    }
  }
}
