/*
 * Base for named Swift elements, joining the platform's named and name-identifier contracts with
 * lookup of the owning declaration and of its kind.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftNamedElement extends SwiftPsiElement, PsiNamedElement, PsiNameIdentifierOwner {
  @Nullable SwiftDeclarationOwner findDeclaration();

  @NotNull SwiftDeclarationKind getDeclarationKind();

  /**
   * Defaults to memberDeclaration; implementors override this to choose another escape kind.
   */
  default @NotNull EscapeKind getEscapeKind() {
    return EscapeKind.memberDeclaration;
  }

  /**
   * Returns the name identifier's text exactly as written, or null when the element has no name
   * identifier.
   */
  default @Nullable String getRawName() {
    PsiElement nameIdentifier = this.getNameIdentifier();
    return nameIdentifier != null ? nameIdentifier.getText() : null;
  }
}
