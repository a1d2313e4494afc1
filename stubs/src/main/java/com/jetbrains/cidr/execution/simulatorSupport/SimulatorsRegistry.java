// Stand-in for the native simulator service: the simulators installed with Xcode. No Xcode here, so there are none.
package com.jetbrains.cidr.execution.simulatorSupport;

import java.util.Collections;
import java.util.List;

public class SimulatorsRegistry {
  private static final SimulatorsRegistry INSTANCE = new SimulatorsRegistry();

  public static SimulatorsRegistry getInstance() {
    return INSTANCE;
  }

  public List<SimulatorConfiguration> getConfigurations() {
    return Collections.emptyList();
  }

  /** The runtime of that identifier among the simulators' runtimes, or null. */
  public SimulatorRuntime findRuntime(String identifier) {
    for (SimulatorConfiguration configuration : getConfigurations()) {
      SimulatorRuntime runtime = configuration.getRuntime();
      if (runtime != null && identifier.equals(runtime.getIdentifier())) return runtime;
    }
    return null;
  }
}
