// Stand-in for the IDE platform: a modification tracker that also counts the changes of a parent tracker.
package com.intellij.openapi.util;

public class CompositeModificationTracker extends SimpleModificationTracker {
  private final ModificationTracker myParent;

  public CompositeModificationTracker(ModificationTracker parent) {
    myParent = parent;
  }

  @Override
  public long getModificationCount() {
    return super.getModificationCount() + myParent.getModificationCount();
  }
}
