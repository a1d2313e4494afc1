/*
 * Accumulates whether any step changed build settings. Through addBuildSettingsChange the flag can
 * only go from false to true, and equality and hash depend on it alone.
 */
package com.jetbrains.cidr.xcode.model;

public class ProjectFilesChanges {
  private boolean myBuildSettingsChanged;

  public ProjectFilesChanges() {}

  public ProjectFilesChanges(boolean buildSettingsChanged) {
    myBuildSettingsChanged = buildSettingsChanged;
  }

  public void addBuildSettingsChange(boolean buildSettingsChanged) {
    // The OR keeps an earlier true, so adding false after true still reports a change.
    myBuildSettingsChanged |= buildSettingsChanged;
  }

  public boolean areBuildSettingsChanged() {
    return myBuildSettingsChanged;
  }

  @Override
  public String toString() {
    return "myBuildSettingsChanged = " + myBuildSettingsChanged;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProjectFilesChanges that = (ProjectFilesChanges)o;
    if (myBuildSettingsChanged != that.myBuildSettingsChanged) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return myBuildSettingsChanged ? 1 : 0;
  }
}
