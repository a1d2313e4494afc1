// Stand-in for the IDE platform: what a build shown in the Build view is (id, group, title, start time).
package com.intellij.build;

public class DefaultBuildDescriptor {
  private final Object myId;
  private final String myTitle;
  private final long myStartTime;

  public DefaultBuildDescriptor(Object id, Object groupId, String title, String workingDir, long startTime) {
    myId = id;
    myTitle = title;
    myStartTime = startTime;
  }

  public Object getId() {
    return myId;
  }

  public String getTitle() {
    return myTitle;
  }

  public long getStartTime() {
    return myStartTime;
  }
}
