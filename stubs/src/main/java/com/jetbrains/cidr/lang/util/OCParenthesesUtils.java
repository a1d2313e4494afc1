// Stand-in for the C-family engine: parentheses around C-family expressions (into and out of them), comparing
// expressions as written, outer parentheses and white space aside.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCParenthesizedExpression;
import com.jetbrains.cidr.lang.psi.OCUnaryExpression;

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

  private static OCExpression unparenthesize(OCExpression e) {
    while (e instanceof OCParenthesizedExpression && ((OCParenthesizedExpression)e).getOperand() != null) {
      e = ((OCParenthesizedExpression)e).getOperand();
    }
    return e;
  }

  /** Both are the same expression: equal text without white space, outer parentheses removed when ignoreParentheses. */
  public static boolean areExpressionsEquivalent(OCExpression a, OCExpression b, boolean ignoreParentheses) {
    if (a == null || b == null) return false;
    if (ignoreParentheses) {
      a = unparenthesize(a);
      b = unparenthesize(b);
    }
    return a.getText().replaceAll("\\s+", "").equals(b.getText().replaceAll("\\s+", ""));
  }

  /** One is the logical negation `!x` of the other. */
  public static boolean areExpressionsOpposite(OCExpression a, OCExpression b, boolean ignoreParentheses) {
    if (a == null || b == null) return false;
    if (ignoreParentheses) {
      a = unparenthesize(a);
      b = unparenthesize(b);
    }
    return isNegationOf(a, b, ignoreParentheses) || isNegationOf(b, a, ignoreParentheses);
  }

  private static boolean isNegationOf(OCExpression negation, OCExpression e, boolean ignoreParentheses) {
    return negation instanceof OCUnaryExpression && ((OCUnaryExpression)negation).getOperationSign() == OCTokenTypes.EXCL &&
           areExpressionsEquivalent(((OCUnaryExpression)negation).getOperand(), e, ignoreParentheses);
  }
}
