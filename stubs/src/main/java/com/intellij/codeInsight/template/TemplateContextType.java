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
    return isInContext(templateActionContext.getFile(), templateActionContext.getStartOffset());
  }

  /** The older form: whether templates of this context apply at an offset of a file. */
  public boolean isInContext(com.intellij.psi.PsiFile file, int offset) {
    return false;
  }

  public com.intellij.openapi.fileTypes.SyntaxHighlighter createHighlighter() {
    return null;
  }
}
