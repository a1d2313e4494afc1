// Stand-in for the IDE platform: the changes to an SDK's roots, applied on commit.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface SdkModificator {
  void addRoot(VirtualFile root, OrderRootType rootType);

  void commitChanges();
}
