// Stand-in for the IDE platform: the context of one run of project tasks (its session id).
package com.intellij.task;

public class ProjectTaskContext {
  private final Object mySessionId;

  public ProjectTaskContext() {
    this(null);
  }

  public ProjectTaskContext(Object sessionId) {
    mySessionId = sessionId;
  }

  public Object getSessionId() {
    return mySessionId;
  }
}
