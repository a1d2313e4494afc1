/*
 * Abstract layer for a postfix conditional-compilation expression. Each getter looks up one kind
 * of direct child (the directive condition, the not-compiled code, the else-if clauses and the
 * else clause), and visitors are routed to the postfix-if-config callback. The root variant
 * extends this class and overrides accept with its own callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftPostfixIfConfigElse;
import com.jetbrains.swift.psi.SwiftPostfixIfConfigElseIf;
import com.jetbrains.swift.psi.SwiftPostfixIfConfigExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftPostfixIfConfigExpressionImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftPostfixIfConfigExpressionGenImpl extends SwiftPostfixIfConfigExpressionImpl implements SwiftPostfixIfConfigExpression {

  public SwiftPostfixIfConfigExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitPostfixIfConfigExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only Swift visitors get the specific callback. Others use the superclass's accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode() {
    // Returns the first child of this kind, or null when none is present.
    return findChildByClass(SwiftConditionallyNotCompiledCode.class);
  }

  @Override
  @Nullable
  public SwiftDirectiveCondition getDirectiveCondition() {
    // Returns the first directive-condition child. It is nullable, so callers must handle a
    // missing condition.
    return findChildByClass(SwiftDirectiveCondition.class);
  }

  @Override
  @NotNull
  public List<SwiftPostfixIfConfigElseIf> getElseIfClauses() {
    // Returns every else-if clause that is a direct child, in source order. The list is empty when
    // there are none, never null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftPostfixIfConfigElseIf.class);
  }

  @Override
  @Nullable
  public SwiftPostfixIfConfigElse getElseClause() {
    // Returns only the first else child, or null when the expression has no else branch.
    return findChildByClass(SwiftPostfixIfConfigElse.class);
  }
}
