// Stand-in for the IDE platform: a context where live templates apply (a language, a kind of position).
package com.intellij.codeInsight.template;

public abstract class TemplateContextType {
  private final String presentableName;

  protected TemplateContextType(String presentableName) {
    this.presentableName = presentableName;
  }

  protected TemplateContextType(String id, String presentableName) {
    this(presentableName);
  }

  protected TemplateContextType(String id, String presentableName, Class<? extends TemplateContextType> baseContextType) {
    this(presentableName);
  }

  public String getPresentableName() {
    return presentableName;
  }

  public boolean isInContext(TemplateActionContext templateActionContext) {
    return false;
  }

  public com.intellij.openapi.fileTypes.SyntaxHighlighter createHighlighter() {
    return null;
  }
}
