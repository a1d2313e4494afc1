// Stand-in for the IDE platform: one postfix template (key like ".if", an example, applicability, expansion).
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public abstract class PostfixTemplate {
  private final String id;
  private final String presentableName;
  private final String key;
  private final String example;
  private final PostfixTemplateProvider provider;

  protected PostfixTemplate(String name, String example) {
    this(null, name, "." + name, example, null);
  }

  protected PostfixTemplate(String id, String name, String example, PostfixTemplateProvider provider) {
    this(id, name, "." + name, example, provider);
  }

  protected PostfixTemplate(String id, String name, String key, String example, PostfixTemplateProvider provider) {
    this.id = id == null ? name : id;
    this.presentableName = name;
    this.key = key;
    this.example = example;
    this.provider = provider;
  }

  public String getId() { return id; }
  public String getPresentableName() { return presentableName; }
  public String getKey() { return key; }
  public String getExample() { return example; }
  public String getDescription() { return example; }
  public PostfixTemplateProvider getProvider() { return provider; }
  public boolean startInWriteAction() { return true; }
  /**
   * Always true in this stub, whereas the platform also checks whether the user has switched the
   * template off in the postfix settings.
   */
  public boolean isEnabled(PostfixTemplateProvider provider) { return true; }
  public boolean isBuiltin() { return true; }
  public boolean isEditable() { return false; }

  public abstract boolean isApplicable(PsiElement context, com.intellij.openapi.editor.Document copyDocument, int newOffset);

  public abstract void expand(PsiElement context, Editor editor);
}
