/*
 * PSI element for the symbol reference inside a DocC link. It adds only visitor routing: a
 * SwiftVisitor reaches visitDoccSymbolReferenceElement, and any other visitor falls through to the
 * accept of SwiftDoccSymbolReferenceElementImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftDoccSymbolReferenceElementGenImpl extends SwiftDoccSymbolReferenceElementImpl implements SwiftDoccSymbolReferenceElement {

  public SwiftDoccSymbolReferenceElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitDoccSymbolReferenceElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
