/*
 * Directive condition with a nullable language version and a non-null kind string.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftDirectiveLangVersion extends SwiftDirectiveCondition {
  @Nullable SwiftLangVersion getLangVersion();
  @NotNull String getKind();
}
