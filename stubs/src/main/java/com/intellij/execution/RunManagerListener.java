// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

import java.util.EventListener;

/**
 * Each callback defaults to doing nothing, and listeners subscribe on the message bus through
 * TOPIC.
 */
public interface RunManagerListener extends EventListener {
  Topic<RunManagerListener> TOPIC = Topic.create("RunManager", RunManagerListener.class);

  default void runConfigurationSelected(RunnerAndConfigurationSettings settings) {
  }

  default void runConfigurationAdded(RunnerAndConfigurationSettings settings) {
  }

  default void runConfigurationRemoved(RunnerAndConfigurationSettings settings) {
  }

  default void runConfigurationChanged(RunnerAndConfigurationSettings settings) {
  }

  default void beginUpdate() {
  }

  default void endUpdate() {
  }
}
