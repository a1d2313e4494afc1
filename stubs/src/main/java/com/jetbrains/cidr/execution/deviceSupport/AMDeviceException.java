// Stand-in for the native device service: a failure talking to a device.
package com.jetbrains.cidr.execution.deviceSupport;

public class AMDeviceException extends com.intellij.execution.ExecutionException {
  public AMDeviceException(String message) {
    super(message);
  }

  public AMDeviceException(String message, Throwable cause) {
    super(message, cause);
  }
}
