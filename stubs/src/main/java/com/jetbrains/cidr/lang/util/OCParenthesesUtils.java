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

  /** The precedence of a binary or unary operator as in C (a higher number binds more loosely; 0 for none). */
  public static int getPrecedence(com.intellij.psi.tree.IElementType op) {
    if (op == null) return 0;
    if (op == OCTokenTypes.EXCL || op == OCTokenTypes.TILDE) return 3;
    if (op == OCTokenTypes.MUL || op == OCTokenTypes.DIV || op == OCTokenTypes.PERC) return 5;
    if (op == OCTokenTypes.PLUS || op == OCTokenTypes.MINUS) return 6;
    if (op == OCTokenTypes.LTLT || op == OCTokenTypes.GTGT) return 7;
    if (op == OCTokenTypes.LT || op == OCTokenTypes.LTEQ || op == OCTokenTypes.GT || op == OCTokenTypes.GTEQ) return 9;
    if (op == OCTokenTypes.EQEQ || op == OCTokenTypes.EXCLEQ) return 10;
    if (op == OCTokenTypes.AND) return 11;
    if (op == OCTokenTypes.XOR) return 12;
    if (op == OCTokenTypes.OR) return 13;
    if (op == OCTokenTypes.ANDAND) return 14;
    if (op == OCTokenTypes.OROR) return 15;
    return 0;
  }

  /** The precedence of the expression's outermost operator (0 for a name, literal, call or parenthesized expression). */
  public static int getPrecedence(OCExpression expression, boolean ignoreParentheses) {
    if (ignoreParentheses) expression = unparenthesize(expression);
    if (expression instanceof com.jetbrains.cidr.lang.psi.OCBinaryExpression) return getPrecedence(((com.jetbrains.cidr.lang.psi.OCBinaryExpression)expression).getOperationSign());
    if (expression instanceof OCUnaryExpression) return 3;
    if (expression instanceof com.jetbrains.cidr.lang.psi.OCConditionalExpression) return 16;
    if (expression instanceof com.jetbrains.cidr.lang.psi.OCAssignmentExpression) return 17;
    return 0;
  }

  /** `(expression)` of a copy of the expression. */
  public static OCExpression appendParentheses(OCExpression expression) {
    return new com.jetbrains.cidr.lang.psi.impl.OCParenthesizedExpressionImpl(
      new com.intellij.psi.impl.source.tree.LeafPsiElement(OCTokenTypes.LPAR, "("),
      (com.intellij.psi.impl.source.tree.TreeElement)expression.copy().getNode(),
      new com.intellij.psi.impl.source.tree.LeafPsiElement(OCTokenTypes.RPAR, ")"));
  }

  /** Whether the replacement needs parentheses where the replaced expression stands: its operator binds more loosely
   *  than the operator of the expression around it. */
  public static boolean isParenthesesNeededInReplacing(OCExpression replaced, OCExpression replacement) {
    PsiElement parent = replaced.getParent();
    if (!(parent instanceof OCExpression) || parent instanceof OCParenthesizedExpression) return false;
    int precedence = getPrecedence(replacement, false);
    return precedence > 0 && precedence > getPrecedence((OCExpression)parent, false);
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
