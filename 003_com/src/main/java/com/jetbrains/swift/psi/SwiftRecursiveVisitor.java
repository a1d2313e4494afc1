/*
 * A Swift visitor that walks whole subtrees: visitElement passes the visitor to each child. A
 * subclass that overrides visitElement without calling super stops descending at that element.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftRecursiveVisitor extends SwiftVisitor implements PsiRecursiveVisitor {
  public SwiftRecursiveVisitor() {
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    element.acceptChildren(this);
  }
}
