// Stand-in for the IDE platform: one variable of a live template.
package com.intellij.codeInsight.template;

public class Variable {
  private final String name;
  private Expression expression;
  private Expression defaultValueExpression;
  private final boolean alwaysStopAt;
  private final boolean skipOnStart;

  public Variable(String name, Expression expression, Expression defaultValueExpression, boolean alwaysStopAt, boolean skipOnStart) {
    this.name = name;
    this.expression = expression;
    this.defaultValueExpression = defaultValueExpression;
    this.alwaysStopAt = alwaysStopAt;
    this.skipOnStart = skipOnStart;
  }

  public String getName() { return name; }
  public Expression getExpression() { return expression; }
  public void setExpression(Expression expression) { this.expression = expression; }
  public Expression getDefaultValueExpression() { return defaultValueExpression; }
  public void setDefaultValueExpression(Expression e) { defaultValueExpression = e; }
  public boolean isAlwaysStopAt() { return alwaysStopAt; }
  public boolean skipOnStart() { return skipOnStart; }
}
