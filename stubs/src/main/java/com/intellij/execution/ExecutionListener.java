// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

import java.util.EventListener;

/**
 * All three callbacks default to doing nothing.
 */
public interface ExecutionListener extends EventListener {

  default void processStarting(String executorId, ExecutionEnvironment env) {
  }

  default void processStarted(String executorId, ExecutionEnvironment env, ProcessHandler handler) {
  }

  default void processTerminated(String executorId, ExecutionEnvironment env, ProcessHandler handler, int exitCode) {
  }
}
