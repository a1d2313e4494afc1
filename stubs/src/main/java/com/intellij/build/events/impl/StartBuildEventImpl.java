// Stand-in for the IDE platform: a build started (its descriptor).
package com.intellij.build.events.impl;

import com.intellij.build.DefaultBuildDescriptor;

public class StartBuildEventImpl extends StartEventImpl {
  private final DefaultBuildDescriptor myDescriptor;

  public StartBuildEventImpl(DefaultBuildDescriptor descriptor, String message) {
    super(descriptor.getId(), null, descriptor.getStartTime(), message);
    myDescriptor = descriptor;
  }

  public DefaultBuildDescriptor getBuildDescriptor() {
    return myDescriptor;
  }

  /** The console filter of the build's output (no console here). */
  public StartBuildEventImpl withExecutionFilter(Object filter) {
    return this;
  }
}
