// Stand-in for the C-family engine: the graph of #import/#include relations between files. The host builds no
// C-family include graph, so no header has a configuration it is compiled in.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.psi.OCFile;

import java.util.Collections;
import java.util.Map;

public final class OCImportGraph {
  private OCImportGraph() {
  }

  /** The configurations (of type C) of the files the header is included from, by including file. */
  public static <C> Map<VirtualFile, C> getAllHeaderConfigurations(OCFile header, Object context) {
    return Collections.emptyMap();
  }
}
