package com.jetbrains.swift.symbols;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Something that knows the project it belongs to.
 */
public interface SwiftProjectOwner {
  @NotNull Project getProject();
}
