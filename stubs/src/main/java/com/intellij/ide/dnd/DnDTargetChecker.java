// Stand-in for the IDE platform: tells whether a drag may drop on a target.
package com.intellij.ide.dnd;

public interface DnDTargetChecker {
  boolean update(DnDEvent event);
}
