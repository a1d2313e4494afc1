// Stand-in for the IDE platform: a description location of the usage view (UsageViewShortNameLocation).
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiNamedElement;

public final class UsageViewShortNameLocation extends ElementDescriptionLocation {
  public static final ElementDescriptionLocation INSTANCE = new UsageViewShortNameLocation();

  private UsageViewShortNameLocation() {
  }

  @Override
  public ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }
}
