package com.jetbrains.swift.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.cidr.lang.psi.OCStringLiteralExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftString extends SwiftPsiElement, OCStringLiteralExpression {
  /**
   * Returns all occurrences of expressions in the string of form {@code \(expr)}.
   *
   * @return list with all the SwiftInterpolationExpressions in this string literal
   */
  @NotNull
  List<SwiftInterpolationExpression> getInterpolationExpressionList();

  boolean isInterpolation();

  /**
   * @return full text of the string without quotes, both line and escape.
   */
  @NotNull
  String getContent();

  /**
   * @return <code>true</code> if string literal is empty
   */
  boolean isEmpty();

  boolean isMultiline();

  /**
   * Needs an editor as well as the flag, so it cannot be called without one.
   */
  void setMultiline(boolean multiline, @NotNull Editor editor);

  /**
   * @return the escape level of the string literal.
   * E.g.
   * "42" - level 0
   * #"42"# - level 1
   */
  int getEscapeLevel();

  /**
   * The begin quote is never null, but the end quote below may be null. Callers must handle a
   * literal without a closing quote.
   */
  @NotNull ASTNode getBeginQuote();

  @Nullable ASTNode getEndQuote();

  /**
   * The range of the string's content (between the quotes), relative to this element.
   */
  @NotNull
  TextRange getContentRangeInElement();
}
