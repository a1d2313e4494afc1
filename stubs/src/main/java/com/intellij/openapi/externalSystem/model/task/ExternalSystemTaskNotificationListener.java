// Stand-in for the IDE platform: hears the progress and output of external-system tasks.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemTaskExecutionEvent;

public interface ExternalSystemTaskNotificationListener {
  default void onStatusChange(ExternalSystemTaskExecutionEvent event) {
  }

  default void onTaskOutput(ExternalSystemTaskId id, String text, boolean stdOut) {
  }
}
