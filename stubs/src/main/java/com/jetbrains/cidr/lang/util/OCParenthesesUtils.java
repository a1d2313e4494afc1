// Stand-in for the C-family engine: comparing expressions as written, outer parentheses and white space aside.
package com.jetbrains.cidr.lang.util;

import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCParenthesizedExpression;
import com.jetbrains.cidr.lang.psi.OCUnaryExpression;

public final class OCParenthesesUtils {
  private OCParenthesesUtils() {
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

  /** The element inside its parentheses and casts. */
  public static com.intellij.psi.PsiElement diveIntoParenthesesAndCasts(com.intellij.psi.PsiElement e) {
    while (true) {
      OCExpression inner = e instanceof OCParenthesizedExpression ? ((OCParenthesizedExpression)e).getOperand()
                           : e instanceof com.jetbrains.cidr.lang.psi.OCCastExpression ? ((com.jetbrains.cidr.lang.psi.OCCastExpression)e).getOperand() : null;
      if (inner == null) return e;
      e = inner;
    }
  }
}
