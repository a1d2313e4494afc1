// Stand-in for the IDE platform: the result of an operation of an external-system task.
package com.intellij.openapi.externalSystem.model.task.event;

public interface OperationResult {
  long getStartTime();

  long getEndTime();
}
