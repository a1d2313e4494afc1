/*
 * PSI node for a Swift array or dictionary expression. Its behaviour comes from
 * SwiftArrayDictionaryExpressionImpl, and this class adds only the constructor and visitor
 * dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.arrayDictionary.SwiftArrayDictionaryExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftArrayDictionaryExpressionGenImpl extends SwiftArrayDictionaryExpressionImpl implements SwiftArrayDictionaryExpression {

  public SwiftArrayDictionaryExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitArrayDictionaryExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A SwiftVisitor receives visitArrayDictionaryExpression, while any other visitor goes through
    // the inherited accept, so generic tree walks still reach this node.
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
