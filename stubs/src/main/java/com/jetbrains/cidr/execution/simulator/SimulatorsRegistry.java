// Stand-in for the C-family engine's older simulator layer: the simulator device types and runtimes installed with
// Xcode (none here: no Xcode), as a state to look them up by identifier.
package com.jetbrains.cidr.execution.simulator;

import java.util.Map;

public class SimulatorsRegistry {
  public static class State {
    private final Map<String, SimulatorDeviceType> myDeviceTypes;
    private final Map<String, SimulatorRuntime> myRuntimes;

    public State(Map<String, SimulatorDeviceType> deviceTypes, Map<String, SimulatorRuntime> runtimes) {
      myDeviceTypes = deviceTypes;
      myRuntimes = runtimes;
    }

    public SimulatorDeviceType findDeviceType(String identifier) {
      return myDeviceTypes.get(identifier);
    }

    public SimulatorRuntime findRuntime(String identifier) {
      return myRuntimes.get(identifier);
    }
  }
}
