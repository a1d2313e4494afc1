/*
 * A Swift comment that is both a platform PSI comment and a Swift element, with a non-null token
 * type.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiComment;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface SwiftComment extends PsiComment, SwiftPsiElement {

  @Override
  @NotNull
  IElementType getTokenType();
}
