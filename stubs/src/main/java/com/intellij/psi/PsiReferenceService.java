// Stand-in for the IDE platform: the references of an element, its own and contributed ones (no contributors are registered here).
package com.intellij.psi;

public class PsiReferenceService {
  private static final PsiReferenceService INSTANCE = new PsiReferenceService();
  private static final PsiReference[] NO_REFERENCES = new PsiReference[0];

  public static PsiReferenceService getService() {
    return INSTANCE;
  }

  public PsiReference[] getContributedReferences(PsiElement element) {
    return NO_REFERENCES;
  }
}
