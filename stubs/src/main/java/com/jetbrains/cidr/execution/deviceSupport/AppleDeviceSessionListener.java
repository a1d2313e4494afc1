// Stand-in for the C-family engine: hears a device session start (with the app's pid) and end.
package com.jetbrains.cidr.execution.deviceSupport;

public interface AppleDeviceSessionListener {
  void didStart(AMDevice target, long pid);

  void didEnd();
}
