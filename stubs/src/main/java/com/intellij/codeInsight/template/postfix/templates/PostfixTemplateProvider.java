// Stand-in for the IDE platform: the postfix templates of a language ("expr.if").
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import java.util.Set;

public interface PostfixTemplateProvider {
  Set<PostfixTemplate> getTemplates();

  boolean isTerminalSymbol(char currentChar);

  void preExpand(PsiFile file, Editor editor);

  void afterExpand(PsiFile file, Editor editor);

  PsiFile preCheck(PsiFile copyFile, Editor realEditor, int currentOffset);

  default String getId() {
    return getClass().getName();
  }

  default String getPresentableName() {
    return getId();
  }
}
