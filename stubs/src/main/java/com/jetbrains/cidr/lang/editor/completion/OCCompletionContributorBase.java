// Stand-in for the C-family engine: the base of its completion contributors, registering C-family providers.
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;

public abstract class OCCompletionContributorBase extends CompletionContributor {
  protected void register(CompletionType type, ElementPattern<? extends PsiElement> place, OCCompletionProvider provider) {
    extend(type, place, provider);
  }
}
