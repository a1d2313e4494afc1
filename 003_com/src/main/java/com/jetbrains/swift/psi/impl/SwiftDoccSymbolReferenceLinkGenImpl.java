/*
 * PSI element for a DocC symbol reference link that routes visitors and hands out the reference
 * element it wraps. The reference behaviour itself sits in SwiftDoccSymbolReferenceLinkImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceElement;
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftDoccSymbolReferenceLinkGenImpl extends SwiftDoccSymbolReferenceLinkImpl implements SwiftDoccSymbolReferenceLink {

  public SwiftDoccSymbolReferenceLinkGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitDoccSymbolReferenceLink(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftDoccSymbolReferenceElement getDoccSymbolReferenceElement() {
    // The link must hold a reference element. findNotNullChildByClass treats a missing child as an
    // error instead of returning null, which keeps the @NotNull contract for callers.
    return findNotNullChildByClass(SwiftDoccSymbolReferenceElement.class);
  }
}
