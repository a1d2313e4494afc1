// Stand-in for the IDE platform: a live template: text segments and variables ($NAME$) with expressions.
package com.intellij.codeInsight.template;

public abstract class Template {
  public static final String END = "END";
  public static final String SELECTION = "SELECTION";

  public enum Property { USE_STATIC_IMPORT_IF_POSSIBLE }

  public abstract void addTextSegment(String text);

  public abstract void addVariableSegment(String name);

  public Variable addVariable(String name, Expression expression, boolean isAlwaysStopAt) {
    return addVariable(name, expression, expression, isAlwaysStopAt);
  }

  public abstract Variable addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt);

  public abstract Variable addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt, boolean skipOnStart);

  public abstract Variable addVariable(String name, String expression, String defaultValueExpression, boolean isAlwaysStopAt);

  public abstract void addEndVariable();

  public abstract void addSelectionStartVariable();

  public abstract void addSelectionEndVariable();

  public abstract String getId();

  public abstract String getKey();

  public abstract String getDescription();

  public abstract void setToReformat(boolean toReformat);

  public abstract boolean isToReformat();

  public abstract void setToIndent(boolean toIndent);

  public abstract boolean isToIndent();

  public abstract void setInline(boolean isInline);

  public abstract boolean isInline();

  public abstract int getSegmentsCount();

  public abstract String getSegmentName(int segmentIndex);

  public abstract int getSegmentOffset(int segmentIndex);

  public abstract String getTemplateText();

  public abstract String getString();

  public abstract void setToShortenLongNames(boolean shortenLongNames);

  public abstract boolean isToShortenLongNames();

  public abstract String getGroupName();

  public abstract java.util.List<Variable> getVariables();
}
