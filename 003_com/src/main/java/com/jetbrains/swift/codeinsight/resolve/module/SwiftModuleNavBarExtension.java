/*
 * Cuts the navigation bar short for Swift files that live in the module cache, so it does not show
 * their real parent directories. getParent gives such a file a placeholder parent, and
 * adjustElement turns that placeholder into null so it is never shown as an item.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.ide.navigationToolbar.AbstractNavBarModelExtension;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.light.LightElement;
import com.jetbrains.swift.psi.SwiftFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleNavBarExtension extends AbstractNavBarModelExtension {

  @Override
  public @Nullable String getPresentableText(Object object) {
    // Returning null leaves the text for every object to other extensions or the default.
    return null;
  }

  @Override
  public @Nullable PsiElement getParent(PsiElement psiElement) {
    // A null virtual file is handled by isInCache, which returns false for it.
    if (psiElement instanceof SwiftFile && SwiftModuleIOCache.getInstance().isInCache(((SwiftFile)psiElement).getVirtualFile())) {
      return new Terminal(psiElement);
    }
    return null;
  }

  @Override
  public @Nullable PsiElement adjustElement(@NotNull PsiElement psiElement) {
    if (psiElement instanceof Terminal) {
      return null;
    }
    return super.adjustElement(psiElement);
  }

  /**
   * Placeholder element with no content, built from the manager and language of the file it stands
   * above.
   */
  private static class Terminal extends LightElement {
    protected Terminal(@NotNull PsiElement delegate) {
      super(delegate.getManager(), delegate.getLanguage());
    }

    @Override
    public String toString() {
      return "Fake terminal element";
    }
  }
}
