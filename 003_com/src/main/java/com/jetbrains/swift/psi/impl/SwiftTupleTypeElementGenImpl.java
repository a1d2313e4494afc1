/*
 * Tuple type element. It lists its item children and sends Swift visitors to the tuple-type
 * callback, while type building comes from the tuple implementation below it.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftTupleTypeElement;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftTupleTypeElementGenImpl extends SwiftTupleTypeElementImpl implements SwiftTupleTypeElement {

  public SwiftTupleTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTupleTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors reach visitTupleTypeElement. Other visitors use the superclass's accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftTupleTypeItem> getItems() {
    // Returns only direct tuple-item children, in source order. An empty tuple gives an empty
    // list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTupleTypeItem.class);
  }
}
