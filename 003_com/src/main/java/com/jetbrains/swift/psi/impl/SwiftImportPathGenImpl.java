/*
 * PSI element for an import path. Its behaviour comes from SwiftImportPathImpl, and this class
 * only sends a SwiftVisitor to visitImportPath while other visitors use the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftImportPathImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftImportPathGenImpl extends SwiftImportPathImpl implements SwiftImportPath {

  public SwiftImportPathGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitImportPath(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
