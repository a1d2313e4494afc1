/*
 * Gives a Swift variable that has no identifier token in the source its implicit name, chosen from
 * the accessor clause that directly contains it.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.SwiftDidSetClause;
import com.jetbrains.swift.psi.SwiftSetterClause;
import com.jetbrains.swift.psi.SwiftWillSetClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftImplicitParameterImpl extends SwiftVariableImpl {

  public SwiftImplicitParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    return null;
  }

  @Override
  @Nullable
  public String getName() {
    // Only the direct parent counts: a didSet clause yields oldValue, a willSet or setter clause
    // yields newValue, and any other parent gives no name.
    PsiElement parent = getParent();
    if (parent instanceof SwiftDidSetClause) return "oldValue";
    if (parent instanceof SwiftWillSetClause || parent instanceof SwiftSetterClause) return "newValue";
    return null;
  }
}
