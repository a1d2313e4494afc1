package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Qualifiers across postfix `#if` blocks. In
 * <pre>
 *   view
 *   #if os(iOS)
 *     .padding()
 *   #endif
 * </pre>
 * the member `.padding` has no qualifier child of its own: its qualifier is the expression the
 * postfix `#if` block follows (`view`).
 */
public final class SwiftPostfixIfConditionUtils {
  private SwiftPostfixIfConditionUtils() {
  }

  /**
   * The qualifier of a member reference: its own qualifier child when it has one, else, for the
   * leading member of a postfix `#if` branch, the expression the block follows; null otherwise.
   */
  @Nullable
  public static SwiftExpression getPostfixIfConfigAwareQualifier(@NotNull SwiftExpression expression) {
    PsiElement first = expression.getFirstChild();
    if (first instanceof SwiftExpression) {
      return (SwiftExpression)first;
    }
    SwiftPostfixIfConfigExpression postfix = getEnclosingPostfixIfConfigExpression(expression);
    if (postfix == null) {
      return null;
    }
    SwiftExpression qualifier = postfix.getQualifier();
    return qualifier != expression ? qualifier : null;
  }

  /**
   * True when expression is the qualifier of a postfix `#if` expression (the expression the
   * block follows).
   */
  public static boolean isQualifierOfPostfixIfConfigExpression(@NotNull SwiftExpression expression) {
    PsiElement parent = expression.getParent();
    return parent instanceof SwiftPostfixIfConfigExpression && ((SwiftPostfixIfConfigExpression)parent).getQualifier() == expression;
  }

  /**
   * The postfix `#if` expression whose branch starts with expression: the walk goes up through
   * the expressions that have the current one as their leftmost child, then through a branch
   * element (#elseif, #else).
   */
  @Nullable
  private static SwiftPostfixIfConfigExpression getEnclosingPostfixIfConfigExpression(@NotNull SwiftExpression expression) {
    PsiElement current = expression;
    PsiElement parent = current.getParent();
    while (parent instanceof SwiftExpression && !(parent instanceof SwiftPostfixIfConfigExpression) && parent.getFirstChild() == current) {
      current = parent;
      parent = current.getParent();
    }
    if (parent instanceof SwiftPostfixIfConfigElse || parent instanceof SwiftPostfixIfConfigElseIf) {
      parent = parent.getParent();
    }
    if (parent instanceof SwiftPostfixIfConfigExpression && ((SwiftPostfixIfConfigExpression)parent).getQualifier() != current) {
      return (SwiftPostfixIfConfigExpression)parent;
    }
    return null;
  }
}
