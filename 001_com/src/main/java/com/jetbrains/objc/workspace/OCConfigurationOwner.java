/*
 * A PSI file that also reports its language kind and an optional parsed resolve language and
 * configuration, which may be null.
 */
package com.jetbrains.objc.workspace;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.OCResolveLanguageAndConfiguration;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public interface OCConfigurationOwner extends PsiFile {
  @Nullable
  OCResolveLanguageAndConfiguration getParsedResolveLanguageAndConfiguration();
  OCLanguageKind getKind();
}
