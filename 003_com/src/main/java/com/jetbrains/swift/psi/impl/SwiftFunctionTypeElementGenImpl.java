/*
 * PSI node for a function type, exposing its async/throws clause and the type elements on each
 * side of the arrow. The domain and the image are picked by position from the same list of direct
 * SwiftTypeElement children: index 0 is the domain and index 1 is the image. Any children after
 * the second are ignored.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftFunctionTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFunctionTypeElementGenImpl extends SwiftFunctionTypeElementImpl implements SwiftFunctionTypeElement {

  public SwiftFunctionTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitFunctionTypeElement(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
    else super.accept(visitor);
  }

  public @Nullable SwiftAsyncThrowsClause getAsyncThrowsClause() {
    return findChildByClass(SwiftAsyncThrowsClause.class);
  }

  @Override
  public @NotNull SwiftTypeElement getDomain() {
    List<SwiftTypeElement> list = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTypeElement.class);
    // Precondition: at least one type child must exist. On an empty list, get(0) throws
    // IndexOutOfBoundsException instead of returning null.
    return list.get(0);
  }

  @Override
  public @Nullable SwiftTypeElement getImage() {
    List<SwiftTypeElement> list = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTypeElement.class);
    // With type children [A, B], the size is 2, so this returns B. With only [A], the size check
    // gives null, so a function type whose result is missing has no image.
    return list.size() < 2 ? null : list.get(1);
  }

}
