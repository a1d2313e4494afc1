// Stand-in for the IDE platform: output text of a build.
package com.intellij.build.events.impl;

public class OutputBuildEventImpl extends AbstractBuildEvent {
  public OutputBuildEventImpl(Object parentId, String message, boolean stdOut) {
    super(new Object(), parentId, System.currentTimeMillis(), message);
  }
}
