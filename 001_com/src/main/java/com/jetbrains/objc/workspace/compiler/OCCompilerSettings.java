package com.jetbrains.objc.workspace.compiler;

import com.intellij.openapi.util.Version;
import com.jetbrains.objc.OCLanguageKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCCompilerSettings {
  /**
   * May be null when no compiler is known for that language.
   */
  @Nullable
  OCCompilerKind getCompiler(@NotNull OCLanguageKind lang);

  @Deprecated
  @Nullable
  Version getCompilerVersion();
}
