// Stand-in for the IDE platform: a language's completion; registered providers run for the positions their patterns accept.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private final List<Object[]> providers = new ArrayList<>();

  public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    providers.add(new Object[]{type, place, provider});
  }

  @SuppressWarnings("unchecked")
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Object[] p : providers) {
      if (result.isStopped()) return;
      CompletionType type = (CompletionType)p[0];
      if (type != null && parameters.getCompletionType() != type) continue;
      ProcessingContext context = new ProcessingContext();
      if (((ElementPattern<?>)p[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)p[2]).addCompletionVariants(parameters, context, result);
      }
    }
  }

  public void beforeCompletion(CompletionInitializationContext context) {
  }

  public boolean invokeAutoPopup(PsiElement position, char typeChar) {
    return false;
  }

  public AutoCompletionDecision handleAutoCompletionPossibility(AutoCompletionContext context) {
    return null;
  }

}
