/*
 * Receives clang diagnostics at three severities (error, warning, info) and lets each one be
 * attached either to a PSI element or to a text range.
 */
package com.jetbrains.objc.daemon.clang;

import com.jetbrains.cidr.lang.daemon.clang.OCClangMessage;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface OCClangMessageHolder {
  void addErrorMessage(@NotNull PsiElement anchor, @NotNull OCClangMessage message);
  void addErrorMessage(@NotNull TextRange range, @NotNull OCClangMessage message);
  void addWarningMessage(@NotNull PsiElement anchor, @NotNull OCClangMessage message);
  void addWarningMessage(@NotNull TextRange range, @NotNull OCClangMessage message);
  void addInfoMessage(@NotNull PsiElement anchor, @NotNull OCClangMessage message);
  void addInfoMessage(@NotNull TextRange range, @NotNull OCClangMessage message);
}
