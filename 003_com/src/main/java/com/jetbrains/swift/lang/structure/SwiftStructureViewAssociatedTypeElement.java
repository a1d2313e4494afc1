/*
 * Provides the structure-view node for a Swift associated type declaration. Its super declarations
 * come from the hierarchy search for associated types that this one overrides or implements. Its
 * label is the declaration's own name.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.psi.PsiElement;
import com.intellij.util.Query;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.search.SwiftHierarchySearch;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftStructureViewAssociatedTypeElement extends SwiftStructureViewMemberElement<SwiftAssociatedTypeDeclaration> {
  public SwiftStructureViewAssociatedTypeElement(@NotNull SwiftAssociatedTypeDeclaration element,
                                                 @Nullable PsiElement parentMarkElement) {
    super(element, parentMarkElement);
  }

  @Override
  @NotNull
  protected Query<? extends SwiftMemberSymbol> getSuperDeclarationQuery(@NotNull SwiftAssociatedTypeDeclaration element) {
    return SwiftHierarchySearch.getSuperAssociatedTypes(element);
  }

  @Override
  public @Nullable String getPresentableText() {
    final SwiftAssociatedTypeDeclaration value = getValue();
    // getValue() can return null, for example once the declaration is gone, so the label is null
    // rather than a thrown exception.
    return value != null ? value.getName() : null;
  }
}
