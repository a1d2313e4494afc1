package com.jetbrains.cidr.execution.symbolication;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the source place of a stack frame: the code at an offset into a function (the caller as a frame names it). */
public interface SymbolLookup {
  /** The place, or null when no binary known to the lookup holds the caller (or the offset has no line). */
  @Nullable
  SourcePosition lookup(@NotNull String caller, long offset);

  /** A place in a source file; line and column are zero-based. */
  final class SourcePosition {
    @NotNull public final VirtualFile file;
    public final int line;
    public final int column;

    public SourcePosition(@NotNull VirtualFile file, int line, int column) {
      this.file = file;
      this.line = line;
      this.column = column;
    }
  }
}
