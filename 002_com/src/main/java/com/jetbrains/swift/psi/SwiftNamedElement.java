/*
 * Named Swift PSI element with a name identifier. It can find its owning declaration and report
 * its declaration kind, and both may be null.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;

public interface SwiftNamedElement extends SwiftPsiElement, PsiNamedElement, PsiNameIdentifierOwner {

  @Nullable
  SwiftDeclarationOwner findDeclaration();

  @Nullable
  SwiftDeclarationKind getDeclarationKind();
}
