// Stand-in for the IDE platform: the providers registered by the reference contributors, each under its pattern.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
  private final List<ElementPattern<? extends PsiElement>> myPatterns = new ArrayList<>();
  private final List<PsiReferenceProvider> myProviders = new ArrayList<>();

  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider) {
    myPatterns.add(pattern);
    myProviders.add(provider);
  }

  /** The references the providers whose pattern accepts the element give it. */
  public List<PsiReference> getReferences(PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    for (int i = 0; i < myPatterns.size(); i++) {
      ProcessingContext context = new ProcessingContext();
      if (!myPatterns.get(i).accepts(element, context)) continue;
      for (PsiReference reference : myProviders.get(i).getReferencesByElement(element, context)) {
        result.add(reference);
      }
    }
    return result;
  }
}
