package com.jetbrains.objc.workspace;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.OCLanguageKind;

import org.jetbrains.annotations.Nullable;

public interface OCConfigurationOwner extends PsiFile {
  /**
   * May return null, so callers must check before using the result.
   */
  @Nullable
  OCResolveLanguageAndConfiguration getParsedResolveLanguageAndConfiguration();
  OCLanguageKind getKind();
}
