/*
 * Extends the set of file types that accept line breakpoints with the Swift file type.
 * getFileTypes copies the parent's set into a new hash set, adds Swift to it and returns it
 * read-only, so the parent's set is not modified.
 */
package com.jetbrains.swift.execution.debugger.breakpoints;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.debugger.breakpoints.OCLineBreakpointFileTypesProvider;
import com.jetbrains.swift.lang.parser.SwiftFileType;

import java.util.Collections;
import java.util.Set;

public class SwiftLineBreakpointFileTypesProvider extends OCLineBreakpointFileTypesProvider {

  @Override
  public Set<FileType> getFileTypes() {
    final Set<FileType> fileTypes = ContainerUtil.newHashSet(super.getFileTypes());
    fileTypes.add(SwiftFileType.INSTANCE);
    return Collections.unmodifiableSet(fileTypes);
  }

}
