// Stand-in for the C-family engine: an #include or #import of a file.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCIncludeSymbol extends OCSymbol {
  default VirtualFile getTargetFile() {
    return null;
  }
}
