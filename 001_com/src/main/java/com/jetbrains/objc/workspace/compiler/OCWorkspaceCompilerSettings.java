/*
 * Gives the ARC mode that applies to a given PSI file; the result is never null.
 */
package com.jetbrains.objc.workspace.compiler;

import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerHelper;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface OCWorkspaceCompilerSettings {
  @NotNull
  OCCompilerHelper.ARCMode getArcMode(@NotNull PsiFile file);
}
