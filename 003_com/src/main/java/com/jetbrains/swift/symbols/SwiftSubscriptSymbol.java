package com.jetbrains.swift.symbols;

import org.jetbrains.annotations.Nullable;

/**
 * A subscript ({@code subscript(i: Int) -> T { get set }}).
 */
public interface SwiftSubscriptSymbol extends SwiftCallableSymbol, SwiftSettableSymbol, SwiftCanBeStatic {
  @Override
  default boolean isReadOnly() {
    SwiftModifierInfo modifiers = getModifiers();
    return !modifiers.hasModifier(SwiftModifierInfo.Modifier.SET);
  }

  /**
   * The Objective-C selector of the setter where the subscript is visible from Objective-C; null otherwise.
   */
  @Nullable
  default String getObjcShortSetterName() {
    return null;
  }

  /** The subscript's Objective-C getter ({@code objectAtIndexedSubscript}). */
  @Override
  default String getShortObjcName(@org.jetbrains.annotations.NotNull com.intellij.openapi.project.Project project) {
    java.util.List<String> names = com.jetbrains.swift.symbols.ocswift.OCSwiftBuildingService.getInstance().getModifierObjcName(this, project, SwiftModifierInfo.Modifier.GET);
    return names.isEmpty() ? null : names.get(0);
  }

  /** The first part of the subscript's Objective-C setter ({@code setObject}); null for a read-only subscript. */
  @Nullable
  default String getObjcShortSetterName(@org.jetbrains.annotations.NotNull com.intellij.openapi.project.Project project) {
    if (isReadOnly()) return null;
    java.util.List<String> names = com.jetbrains.swift.symbols.ocswift.OCSwiftBuildingService.getInstance().getModifierObjcName(this, project, SwiftModifierInfo.Modifier.SET);
    return names.isEmpty() ? null : names.get(0);
  }
}
