// Stand-in for the IDE platform: a function usable in live template variables.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class Macro {
  public abstract String getName();

  public String getPresentableName() {
    return getName() + "()";
  }

  public String getDefaultValue() {
    return "";
  }

  public abstract Result calculateResult(Expression[] params, ExpressionContext context);

  public Result calculateQuickResult(Expression[] params, ExpressionContext context) {
    return null;
  }

  public LookupElement[] calculateLookupItems(Expression[] params, ExpressionContext context) {
    return null;
  }

  public boolean isAcceptableInContext(TemplateContextType context) {
    return true;
  }
}
