// Stand-in for the C-family engine: a call hierarchy node (a caller or callee), counting its usages and keeping the
// references it stands for.
package com.jetbrains.cidr.lang.hierarchy.polyglot;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import java.util.ArrayList;
import java.util.List;

public class PolyglotCallHierarchyNodeDescriptor extends PolyglotHierarchyNodeDescriptor {
  protected int usages = 1;
  private final List<PsiReference> myReferences = new ArrayList<>();

  public PolyglotCallHierarchyNodeDescriptor(Project project, PolyglotCallHierarchyNodeDescriptor parentDescriptor, PsiElement element,
                                             boolean isBase, boolean navigateToReference) {
    super(project, parentDescriptor, element, isBase);
  }

  public void incrementUsageCount() { usages++; }

  public void addReference(PsiReference reference) {
    if (reference != null) myReferences.add(reference);
  }

  public List<PsiReference> getReferences() { return myReferences; }

  /** An override of the called member that the call may reach at run time. */
  public void addPossibleInheritor(OCSymbol symbol) {
  }
}
