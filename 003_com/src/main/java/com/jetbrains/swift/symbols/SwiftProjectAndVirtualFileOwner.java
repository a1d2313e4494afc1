package com.jetbrains.swift.symbols;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

/**
 * Something that knows its project and, where it comes from a file, that file.
 */
public interface SwiftProjectAndVirtualFileOwner extends SwiftProjectOwner {
  @Nullable VirtualFile getContainingFile();
}
