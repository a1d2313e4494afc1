/*
 * Swift tuple-type item PSI node wrapped around an AST node; it sends Swift visitors to
 * visitTupleTypeItem and finds its optional ellipsis, its optional initializer and its required
 * type element by searching its children by class.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEllipsis;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftTupleTypeItemImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTupleTypeItemGenImpl extends SwiftTupleTypeItemImpl implements SwiftTupleTypeItem {
  public SwiftTupleTypeItemGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTupleTypeItem(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  public SwiftEllipsis getEllipsis() {
    // Returns the first child that is a SwiftEllipsis, or null when the item has none.
    return findChildByClass(SwiftEllipsis.class);
  }

  @Nullable
  public SwiftInitializer getInitializer() {
    return findChildByClass(SwiftInitializer.class);
  }

  @NotNull
  public SwiftTypeElement getTypeElement() {
    // Unlike the two getters above, this treats a missing type element as malformed:
    // findNotNullChildByClass does not hand back null.
    SwiftTypeElement result = findNotNullChildByClass(SwiftTypeElement.class);

    return result;
  }
}
