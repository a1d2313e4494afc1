// Stand-in for the IDE platform: the description location of an element whose usages are highlighted (kind and name).
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiNamedElement;

public final class HighlightUsagesDescriptionLocation extends ElementDescriptionLocation {
  public static final ElementDescriptionLocation INSTANCE = new HighlightUsagesDescriptionLocation();

  private HighlightUsagesDescriptionLocation() {
  }

  @Override
  public ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }
}
