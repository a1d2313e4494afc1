// Stand-in for the IDE platform: what a drop on a target does.
package com.intellij.ide.dnd;

public interface DnDDropHandler {
  void drop(DnDEvent event);
}
