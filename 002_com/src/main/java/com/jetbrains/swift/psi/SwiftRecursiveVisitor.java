/*
 * Visitor that descends into all children by default; an override of visitElement must call super
 * to keep recursing.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

public abstract class SwiftRecursiveVisitor extends SwiftVisitor {
  @Override
  public void visitElement(PsiElement e) {
    e.acceptChildren(this);
  }
}
