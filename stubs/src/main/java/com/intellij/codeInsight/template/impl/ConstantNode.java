// Stand-in for the IDE platform: a template expression with a fixed value (and optional choices).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;

public class ConstantNode extends Expression {
  private final Result value;
  private final LookupElement[] lookupItems;

  public ConstantNode(String value) {
    this(new TextResult(value));
  }

  public ConstantNode(Result value) {
    this(value, LookupElement.EMPTY_ARRAY);
  }

  private ConstantNode(Result value, LookupElement[] lookupItems) {
    this.value = value;
    this.lookupItems = lookupItems;
  }

  public ConstantNode withLookupStrings(String... strings) {
    LookupElement[] items = new LookupElement[strings.length];
    for (int i = 0; i < strings.length; i++) items[i] = LookupElementBuilder.create(strings[i]);
    return new ConstantNode(value, items);
  }

  @Override public Result calculateResult(ExpressionContext context) { return value; }
  @Override public LookupElement[] calculateLookupItems(ExpressionContext context) { return lookupItems; }
}
