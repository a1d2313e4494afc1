// Stand-in for the IDE platform: a counter that grows whenever the thing it tracks changes.
package com.intellij.openapi.util;

public interface ModificationTracker {
  ModificationTracker NEVER_CHANGED = () -> 0;
  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private long myCount;

    @Override
    public synchronized long getModificationCount() {
      return myCount++;
    }
  };

  long getModificationCount();
}
