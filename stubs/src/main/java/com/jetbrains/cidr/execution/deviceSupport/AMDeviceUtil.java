// Stand-in for the native device service: installs and debug servers on a device. Every call needs a connected
// device, which this host never has, so each fails with an AMDeviceException.
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.io.File;

public final class AMDeviceUtil {
  private AMDeviceUtil() {
  }

  public static Pair<Integer, String> startDebugServer(Project project, AMDevice device) throws AMDeviceException {
    throw new AMDeviceException("No debug server can be started on " + device.getName());
  }

  public static void lockDevice(AMDevice device, Project project, boolean allowConcurrentSessions) throws AMDeviceException {
    device.lock(allowConcurrentSessions);
  }

  public static void installApplicationInBackgroundAndAcquireDebugInfo(AMDevice device, boolean startDebugServer, File bundle,
                                                                       Project project, GeneralCommandLine commandLine) throws AMDeviceException {
    throw new AMDeviceException("Can't install " + bundle + " on " + device.getName());
  }

  /** Copies a local file or folder into the container of the app bundleId on the device, under devicePath. */
  public static void transferPathToApplicationBundle(AMDevice device, String path, String devicePath, String bundleId) throws AMDeviceException {
    throw new AMDeviceException("Can't copy " + path + " to " + bundleId + " on " + device.getName());
  }

  /** The app's home folder as the command line's environment names it (HOME or CFFIXED_USER_HOME). */
  public static String getHomeDirFromAppEnvironment(GeneralCommandLine commandLine) {
    String home = commandLine.getEnvironment().get("CFFIXED_USER_HOME");
    return home != null ? home : commandLine.getEnvironment().get("HOME");
  }
}
