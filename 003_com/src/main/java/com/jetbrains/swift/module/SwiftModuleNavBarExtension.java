/*
 * Cuts the navigation bar path short for Swift files that are held in the module IO cache.
 * getParent gives such a file a placeholder parent in place of its real one, and adjustElement
 * turns that placeholder into null so the placeholder itself is not shown.
 */
package com.jetbrains.swift.module;

import com.intellij.ide.navigationToolbar.AbstractNavBarModelExtension;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.light.LightElement;
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache;
import com.jetbrains.swift.psi.SwiftFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleNavBarExtension extends AbstractNavBarModelExtension {
  @Nullable
  @Override
  public String getPresentableText(Object object) {
    return null;
  }

  @Nullable
  @Override
  public PsiElement getParent(PsiElement element) {
    if (!(element instanceof SwiftFile)) return null;
    VirtualFile virtualFile = ((SwiftFile)element).getVirtualFile();
    // A file with no virtual file, or one outside the cache, gets null and keeps its normal
    // parent.
    if (virtualFile == null || !(SwiftModuleIOCache.getInstance().isInCache(virtualFile))) return null;
    return new Terminal(element);
  }

  @Override
  public @Nullable PsiElement adjustElement(@NotNull PsiElement psiElement) {
    return (psiElement instanceof Terminal) ? null : super.adjustElement(psiElement);
  }

  /**
   * Placeholder parent with no content of its own; it only borrows the manager and language of the
   * file it stands above.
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
