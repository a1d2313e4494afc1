// Stand-in for the IDE platform: the registered reference contributors (com.intellij.psi.referenceContributor),
// asked once for their providers; gives an element the references of the providers whose pattern matches it.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

public final class ReferenceProvidersRegistry {
  private static final ExtensionPointName<PsiReferenceContributor> EP_NAME =
    ExtensionPointName.create("com.intellij.psi.referenceContributor");
  private static volatile PsiReferenceRegistrar ourRegistrar;

  private ReferenceProvidersRegistry() {
  }

  private static PsiReferenceRegistrar registrar() {
    PsiReferenceRegistrar registrar = ourRegistrar;
    if (registrar == null) {
      registrar = new PsiReferenceRegistrar();
      for (PsiReferenceContributor contributor : EP_NAME.getExtensionList()) {
        contributor.registerReferenceProviders(registrar);
      }
      ourRegistrar = registrar;
    }
    return registrar;
  }

  public static PsiReference[] getReferencesFromProviders(PsiElement element) {
    return registrar().getReferences(element).toArray(PsiReference.EMPTY_ARRAY);
  }
}
