// Stand-in for the IDE platform: a template expression that calls a live-template macro with its argument expressions.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

public class MacroCallNode extends Expression {
  private final Macro macro;
  private final Expression[] parameters;

  public MacroCallNode(Macro macro, Expression... parameters) {
    this.macro = macro;
    this.parameters = parameters;
  }

  @Override public Result calculateResult(ExpressionContext context) { return macro.calculateResult(parameters, context); }
  @Override public LookupElement[] calculateLookupItems(ExpressionContext context) { return macro.calculateLookupItems(parameters, context); }
}
