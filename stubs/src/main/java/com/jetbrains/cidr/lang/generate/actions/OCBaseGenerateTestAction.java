// Stand-in for the C-family engine: a Generate action for unit tests: runs its handler in files of the given language
// kind.
package com.jetbrains.cidr.lang.generate.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.psi.OCFile;

public class OCBaseGenerateTestAction extends CodeInsightAction {
  private final CodeInsightActionHandler myHandler;
  private final OCLanguageKind myKind;

  public OCBaseGenerateTestAction(CodeInsightActionHandler handler, OCLanguageKind kind) {
    myHandler = handler;
    myKind = kind;
  }

  @Override
  protected CodeInsightActionHandler getHandler() {
    return myHandler;
  }

  @Override
  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
    return file instanceof OCFile && ((OCFile)file).getKind().conforms(myKind);
  }
}
