// Stand-in for the C-family engine: the call hierarchy over the languages' providers (cidr.lang.callStructureProvider):
// a node of an element is made by the provider of the element's language.
package com.jetbrains.cidr.lang.hierarchy.polyglot;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class PolyglotCallStructure {
  public static final LanguageExtension<PolyglotCallStructureProvider> EP = new LanguageExtension<>("cidr.lang.callStructureProvider");

  private PolyglotCallStructure() {
  }

  public static PolyglotCallHierarchyNodeDescriptor createNodeDescriptor(Project project, PolyglotCallHierarchyNodeDescriptor parent,
                                                                         PsiElement element, boolean isBase, boolean navigateToReference) {
    PolyglotCallStructureProvider provider = element.getLanguage() == null ? null : EP.forLanguage(element.getLanguage());
    return provider == null ? null : provider.createNodeDescriptor(project, parent, element, isBase, navigateToReference);
  }
}
