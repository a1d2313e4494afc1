package com.jetbrains.swift.symbols;

import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A class declaration.
 */
public interface SwiftClassSymbol extends SwiftTypeSymbol {
  /**
   * The initializers that are not convenience ones.
   */
  @NotNull
  List<SwiftInitializerSymbol> getDesignatedInitializers(@NotNull Project project);

  @Override
  default boolean canHaveObjcMembers() {
    return true;
  }
}
