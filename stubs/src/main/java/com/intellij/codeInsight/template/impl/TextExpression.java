// Stand-in for the IDE platform: a template expression whose value is a fixed text.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;

public class TextExpression extends Expression {
  private final String text;

  public TextExpression(String text) {
    this.text = text;
  }

  @Override public Result calculateResult(ExpressionContext context) { return new TextResult(text); }
}
