// Stand-in for the C-family engine: several resource completion providers of one selector taken together.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCExpression;

import java.util.List;

public class CompositeResourceCompletionProvider extends OCResourceCompletionProvider {
  private final List<OCResourceCompletionProvider> myProviders;

  public CompositeResourceCompletionProvider(OCResourceCompletionProvider... providers) {
    super(providers[0].getClassName(), providers[0].getSelector());
    myProviders = List.of(providers);
  }

  public List<OCResourceCompletionProvider> getProviders() {
    return myProviders;
  }

  /** The first reference one of the providers makes. */
  @Override
  protected OCResourceReference createReference(OCExpression expression, PsiElement referenceElement) {
    for (OCResourceCompletionProvider provider : myProviders) {
      OCResourceReference reference = provider.createReference(expression, referenceElement);
      if (reference != null) return reference;
    }
    return null;
  }
}
