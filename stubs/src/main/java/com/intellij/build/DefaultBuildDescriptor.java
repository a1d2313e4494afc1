// Stand-in for the IDE platform: what a build shown in the Build view is (id, group, title, folder, start time).
package com.intellij.build;

public class DefaultBuildDescriptor {
  private final Object myId;
  private final String myTitle;
  private final String myWorkingDir;
  private final long myStartTime;

  public DefaultBuildDescriptor(Object id, Object groupId, String title, String workingDir, long startTime) {
    myId = id;
    myTitle = title;
    myWorkingDir = workingDir;
    myStartTime = startTime;
  }

  public Object getId() {
    return myId;
  }

  public String getTitle() {
    return myTitle;
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }

  public long getStartTime() {
    return myStartTime;
  }
}
