// Stand-in for the IDE platform: the version-control status of what a navigation item stands for.
package com.intellij.navigation;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.vcs.FileStatus;

public final class NavigationItemFileStatus {
  private NavigationItemFileStatus() {
  }

  public static FileStatus get(NavigationItem item) {
    return item instanceof AbstractTreeNode ? ((AbstractTreeNode<?>)item).getFileStatus() : FileStatus.NOT_CHANGED;
  }
}
