// Stand-in for the IDE platform: schedules the completion popup to open by itself (headless: records the request).
package com.intellij.codeInsight;

import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiFile;

public class AutoPopupController {
  private static final AutoPopupController INSTANCE = new AutoPopupController();
  private volatile int requests;

  public static AutoPopupController getInstance(Project project) {
    return INSTANCE;
  }

  public void autoPopupMemberLookup(Editor editor, CompletionType completionType, Condition<? super PsiFile> condition) {
    requests++;
  }

  public void autoPopupMemberLookup(Editor editor, Condition<? super PsiFile> condition) {
    autoPopupMemberLookup(editor, CompletionType.BASIC, condition);
  }

}
