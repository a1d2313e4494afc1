// Stand-in for the IDE platform: what an operation of an external-system task is: its title, start time and name.
package com.intellij.openapi.externalSystem.model.task.event;

public class TaskOperationDescriptorImpl {
  private final String myDisplayName;
  private final long myEventTime;
  private final String myTaskName;

  public TaskOperationDescriptorImpl(String displayName, long eventTime, String taskName) {
    myDisplayName = displayName;
    myEventTime = eventTime;
    myTaskName = taskName;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public long getEventTime() {
    return myEventTime;
  }

  public String getTaskName() {
    return myTaskName;
  }
}
