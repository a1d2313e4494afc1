// Stand-in for the C-family engine: hears a simulator session start (with the app's pid) and end.
package com.jetbrains.cidr.execution.simulatorSupport;

public interface SimulatorSessionListener {
  void didStart(long pid);

  void didEnd();
}
