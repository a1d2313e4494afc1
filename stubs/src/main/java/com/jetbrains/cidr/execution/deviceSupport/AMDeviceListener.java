// Stand-in for the native device service: told when a device is attached or detached, or shown or hidden.
package com.jetbrains.cidr.execution.deviceSupport;

public interface AMDeviceListener {
  void deviceAttached(AMDevice device);

  void deviceDetached(AMDevice device);

  default void deviceVisibilityUpdated(AMDevice device) {
  }
}
