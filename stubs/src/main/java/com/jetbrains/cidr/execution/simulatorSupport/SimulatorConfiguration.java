// Stand-in for the native simulator service: one simulator device (name, udid, OS version, runtime, device family,
// screen scale and the architectures it runs).
package com.jetbrains.cidr.execution.simulatorSupport;

import com.jetbrains.apple.sdk.ArchitectureValue;

import java.util.List;
import java.util.Set;

public class SimulatorConfiguration {
  private final String myName;
  private final String myUDID;
  private final String myVersion;
  private final SimulatorRuntime myRuntime;
  private final int myDeviceFamily;
  private final int myScale;
  private final List<ArchitectureValue> myArchitectures;

  public SimulatorConfiguration(String name, String udid, String version, SimulatorRuntime runtime, int deviceFamily, int scale,
                                List<ArchitectureValue> architectures) {
    myName = name;
    myUDID = udid;
    myVersion = version;
    myRuntime = runtime;
    myDeviceFamily = deviceFamily;
    myScale = scale;
    myArchitectures = architectures;
  }

  /** The simulator's folder (its UDID under the user's CoreSimulator devices). */
  public java.io.File getSimulatorDir() {
    return new java.io.File(System.getProperty("user.home"), "Library/Developer/CoreSimulator/Devices/" + myUDID);
  }

  public String getName() {
    return myName;
  }

  public String getUDID() {
    return myUDID;
  }

  public String getVersion() {
    return myVersion;
  }

  public SimulatorRuntime getRuntime() {
    return myRuntime;
  }

  public int getLaunchDeviceFamily() {
    return myDeviceFamily;
  }

  public int getScale() {
    return myScale;
  }

  public ArchitectureValue getLaunchArchitecture() {
    return myArchitectures.isEmpty() ? ArchitectureValue.HOST_ARCH : myArchitectures.get(0);
  }

  /** The first of the run architectures this simulator runs, if it is of one of the device families; else null. */
  public ArchitectureValue getRunArchitectureIfCompatible(Set<Integer> deviceFamilies, Set<ArchitectureValue> runArchitectures) {
    if (!deviceFamilies.contains(myDeviceFamily)) return null;
    for (ArchitectureValue each : myArchitectures) if (runArchitectures.contains(each)) return each;
    return null;
  }
}
