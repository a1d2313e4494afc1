/*
 * Offers a quick fix that adds a catch clause with no pattern to the do-catch around the caret,
 * and can also put a try operator on the throwing expression at the caret.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddDefaultCatchAction extends ErrorHandlingAction<PsiElement> {
  /**
   * When true, invoke also wraps the target in try once the catch clause is inserted.
   */
  private final boolean myAddTry;

  public AddDefaultCatchAction(boolean addTry) {
    super("intention.add.default.catch.clause");
    myAddTry = addTry;
  }

  @Nullable
  @Override
  protected PsiElement findTargetElement(@NotNull PsiFile file, @NotNull Editor editor, @NotNull PsiElement element) {
    SwiftDoCatchStatement doCatch = PsiTreeUtil.getParentOfType(element, SwiftDoCatchStatement.class);
    // A do-catch that already has a default clause gets no second one, so no target is returned.
    if (doCatch != null && doCatch.hasDefaultCatchClause()) {
      return null;
    }
    return element;
  }

  @Override
  protected void invoke(@NotNull Project project,
                        @NotNull Editor editor,
                        @NotNull PsiElement target)
    throws IncorrectOperationException {
    SwiftDoCatchStatement doCatch = PsiTreeUtil.getParentOfType(target, SwiftDoCatchStatement.class);
    if (doCatch == null) {
      return;
    }
    // An empty pattern with first set to false builds a bare catch clause placed after the last
    // existing one.
    insertCatch(doCatch, "", false);
    if (myAddTry) {
      surroundWithTryOperator(target, editor);
    }
  }
}
