/*
 * Reports the compiler kind used for a given language kind, or null if none is known, plus a
 * deprecated, nullable compiler version.
 */
package com.jetbrains.objc.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;

import com.intellij.openapi.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCCompilerSettings {
  @Nullable
  OCCompilerKind getCompiler(@NotNull OCLanguageKind lang);

  @Deprecated
  @Nullable
  Version getCompilerVersion();
}
