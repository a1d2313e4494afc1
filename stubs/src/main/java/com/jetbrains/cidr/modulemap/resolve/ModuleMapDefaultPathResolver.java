// Stand-in for the C-family engine: resolves a module map's paths against a root folder.
package com.jetbrains.cidr.modulemap.resolve;

import com.intellij.openapi.vfs.VirtualFile;

public class ModuleMapDefaultPathResolver implements ModuleMapPathResolver {
  public ModuleMapDefaultPathResolver(VirtualFile root) {
  }
}
