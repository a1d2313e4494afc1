// Stand-in for the IDE platform: a description location of the usage view (UsageViewLongNameLocation).
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiNamedElement;

public final class UsageViewLongNameLocation extends ElementDescriptionLocation {
  public static final ElementDescriptionLocation INSTANCE = new UsageViewLongNameLocation();

  private UsageViewLongNameLocation() {
  }

  @Override
  public ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }
}
