// Stand-in for the IDE platform: colors local names by a hash of their name ("semantic highlighting").
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class RainbowVisitor implements HighlightVisitor {
  private HighlightInfoHolder holder;

  @Override
  public boolean analyze(PsiFile file, boolean updateWholeFile, HighlightInfoHolder holder, Runnable action) {
    this.holder = holder;
    try {
      action.run();
    }
    finally {
      this.holder = null;
    }
    return true;
  }

  protected void addInfo(HighlightInfo highlightInfo) {
    if (holder != null) holder.add(highlightInfo);
  }

  /**
   * The name and context are ignored here, so every element gets colorKey's plain attributes; the
   * platform picks a rainbow color from the name.
   */
  protected HighlightInfo getInfo(PsiElement context, PsiElement rainbowElement, String name, TextAttributesKey colorKey) {
    return HighlightInfo.newHighlightInfo(HighlightInfoType.INFORMATION).range(rainbowElement).textAttributes(colorKey).create();
  }

  @Override
  public abstract HighlightVisitor clone();
}
