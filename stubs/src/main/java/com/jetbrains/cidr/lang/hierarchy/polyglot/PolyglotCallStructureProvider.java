// Stand-in for the C-family engine: a language's call hierarchy (cidr.lang.callStructureProvider, per language):
// where it is available, the nodes of a declaration's callers and callees.
package com.jetbrains.cidr.lang.hierarchy.polyglot;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface PolyglotCallStructureProvider {
  boolean isCallHierarchyAvailable(PsiElement element);

  PolyglotCallHierarchyNodeDescriptor createNodeDescriptor(Project project, PolyglotCallHierarchyNodeDescriptor parent, PsiElement element,
                                                           boolean isBase, boolean navigateToReference);

  Object[] getCallers(PolyglotCallHierarchyNodeDescriptor descriptor);

  Object[] getCallees(PolyglotCallHierarchyNodeDescriptor descriptor);
}
