// Stand-in for the C-family engine: the file types line breakpoints may be set in (`cidr.debugger.lineBreakpointFileTypesProvider`);
// the engine's own C-family file types are not stood in, so none here.
package com.jetbrains.cidr.execution.debugger.breakpoints;

import com.intellij.openapi.fileTypes.FileType;

import java.util.Set;

public class OCLineBreakpointFileTypesProvider {
  public Set<FileType> getFileTypes() {
    return Set.of();
  }
}
