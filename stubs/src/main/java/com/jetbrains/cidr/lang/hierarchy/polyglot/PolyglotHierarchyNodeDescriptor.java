// Stand-in for the C-family engine: a hierarchy node of any of the engine's languages.
package com.jetbrains.cidr.lang.hierarchy.polyglot;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PolyglotHierarchyNodeDescriptor extends HierarchyNodeDescriptor {
  public PolyglotHierarchyNodeDescriptor(Project project, PolyglotHierarchyNodeDescriptor parentDescriptor, PsiElement element, boolean isBase) {
    super(project, parentDescriptor, element, isBase);
  }
}
