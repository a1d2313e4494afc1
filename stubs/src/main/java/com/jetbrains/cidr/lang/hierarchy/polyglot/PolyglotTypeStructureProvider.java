// Stand-in for the C-family engine: a language's type hierarchy (cidr.lang.typeStructureProvider, per language):
// super class, super types and direct inheritors of a type declaration, and its tree nodes.
package com.jetbrains.cidr.lang.hierarchy.polyglot;

import com.intellij.psi.PsiElement;
import java.util.List;

public interface PolyglotTypeStructureProvider {
  PsiElement getSuperClass(PsiElement declaration);

  List<PsiElement> getSuperTypes(PsiElement declaration);

  List<PsiElement> getInheritors(PsiElement declaration);

  PolyglotHierarchyNodeDescriptor createNodeDescriptor(PsiElement declaration, PolyglotHierarchyNodeDescriptor parent, boolean isBase);

  boolean isTypeHierarchyAvailable(PsiElement element);

  /** One of TypeHierarchyBrowserBase's kinds: the tree shown for that type; null for none. */
  String getHierarchyType(PsiElement base);

  String getQualifiedName(PsiElement element);

  boolean isInterface(PsiElement element);
}
