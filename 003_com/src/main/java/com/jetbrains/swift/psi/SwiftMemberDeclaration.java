/*
 * A documentable declaration that may belong to a type; its containing class may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftMemberDeclaration extends SwiftPsiElement, SwiftDocumentableDeclaration {

  @Nullable
  SwiftTypeDeclaration getContainingClass();
}
