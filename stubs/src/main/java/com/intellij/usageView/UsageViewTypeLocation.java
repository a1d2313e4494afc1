// Stand-in for the IDE platform: a description location of the usage view (UsageViewTypeLocation).
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiNamedElement;

public final class UsageViewTypeLocation extends ElementDescriptionLocation {
  public static final ElementDescriptionLocation INSTANCE = new UsageViewTypeLocation();

  private UsageViewTypeLocation() {
  }

  @Override
  public ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }
}
