// Stand-in for the C-family engine: parentheses around C-family expressions.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCParenthesizedExpression;

public final class OCParenthesesUtils {
  private OCParenthesesUtils() {
  }

  /** The expression inside any parentheses around it (`((e))` gives `e`). */
  public static OCExpression diveIntoParentheses(OCExpression expression) {
    while (expression instanceof OCParenthesizedExpression) {
      OCExpression operand = ((OCParenthesizedExpression)expression).getOperand();
      if (operand == null) break;
      expression = operand;
    }
    return expression;
  }

  /** The outermost of the parentheses around the expression (the expression itself when it has none). */
  public static OCExpression topmostParenthesized(OCExpression expression) {
    PsiElement parent = expression.getParent();
    while (parent instanceof OCParenthesizedExpression) {
      expression = (OCExpression)parent;
      parent = parent.getParent();
    }
    return expression;
  }
}
