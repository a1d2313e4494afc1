package com.jetbrains.swift.symbols;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * An object that keeps its project in a transient field: after it is read back from the symbol cache (or copied), the
 * serializer hands it the current project.
 */
public interface SwiftProjectInitializable {
  void init(@NotNull Project project);
}
