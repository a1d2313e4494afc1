// Stand-in for the IDE platform: listens to a running process.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener {
  default void startNotified(ProcessEvent event) {
  }

  default void processTerminated(ProcessEvent event) {
  }

  /** Before the process is destroyed (willBeDestroyed) or detached. */
  default void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
  }

  default void onTextAvailable(ProcessEvent event, Key<?> outputType) {
  }
}
