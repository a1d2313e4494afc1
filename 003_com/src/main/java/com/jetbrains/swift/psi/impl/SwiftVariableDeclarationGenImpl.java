/*
 * Variable declaration node: it exposes its attributes, its pattern initializers and its enclosing
 * type declaration, and routes visitors. The remaining declaration behaviour lives in
 * SwiftVariableDeclarationImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftVariableDeclarationImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftVariableDeclarationGenImpl extends SwiftVariableDeclarationImpl implements SwiftVariableDeclaration {

  public SwiftVariableDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitVariableDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // The attributes child is looked up with the not-null variant, so callers receive a node and
    // never null.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @NotNull
  public List<SwiftPatternInitializer> getPatternInitializerList() {
    // One entry per direct SwiftPatternInitializer child, in source order; the list is empty when
    // there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftPatternInitializer.class);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    // The enclosing type declaration is computed by the shared utility and may be null, as the
    // annotation allows.
    return SwiftPsiImplUtil.getContainingClass(this);
  }
}
