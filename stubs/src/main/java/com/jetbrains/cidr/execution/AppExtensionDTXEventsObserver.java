// Stand-in for the C-family engine: hears what the device's DTX channel reports while app extensions are debugged.
package com.jetbrains.cidr.execution;

public interface AppExtensionDTXEventsObserver {
  void onXpcServiceObserved(String bundleId, int pid, int requestedByPID);

  void onPidDied(int pid);

  void onOutputReceived(String text, int pid);

  default void onInstrumentsServiceDisconnect() {
  }
}
