// Stand-in for the IDE platform: the description of an element for a location, from the registered description providers.
package com.intellij.psi;

import com.intellij.openapi.extensions.ExtensionPointName;

public final class ElementDescriptionUtil {
  private static final ExtensionPointName<ElementDescriptionProvider> EP_NAME = ExtensionPointName.create("com.intellij.elementDescriptionProvider");

  private ElementDescriptionUtil() {
  }

  /** The first description a registered provider gives, else "". */
  public static String getElementDescription(PsiElement element, ElementDescriptionLocation location) {
    for (ElementDescriptionProvider provider : EP_NAME.getExtensionList()) {
      String description = provider.getElementDescription(element, location);
      if (description != null) return description;
    }
    return "";
  }
}
