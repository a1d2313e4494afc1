// Stand-in for the IDE platform: a refactoring action that asks the language's refactoring support for its handler.
package com.intellij.refactoring.actions;

import com.intellij.lang.Language;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.refactoring.RefactoringActionHandler;

public abstract class BasePlatformRefactoringAction extends AnAction {
  protected abstract RefactoringActionHandler getRefactoringHandler(RefactoringSupportProvider provider);

  protected boolean isAvailableForLanguage(Language language) {
    return true;
  }

  /** The handler the action runs for a file of this language, or null where the action is not available for it. */
  public final RefactoringActionHandler getHandler(Language language, RefactoringSupportProvider provider) {
    return isAvailableForLanguage(language) ? getRefactoringHandler(provider) : null;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
