/*
 * Offers a quick fix that puts a try operator on the expression found from the caret by the shared
 * try-target lookup, or changes the kind of an existing one.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.psi.SwiftExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementing LowPriorityAction makes the platform list this fix below regular intentions.
 */
public class AddTryAction extends ErrorHandlingAction<SwiftExpression> implements LowPriorityAction {
  /**
   * Sets both the displayed text key and the operator kind: SuppressedTry when true, plain Try
   * otherwise.
   */
  private final boolean mySuppress;

  public AddTryAction(boolean suppress) {
    super(suppress ? "intention.suppress.call.error.with.try" : "intention.add.try.to.expression");
    mySuppress = suppress;
  }

  @Nullable
  @Override
  protected SwiftExpression findTargetElement(@NotNull PsiFile file, @NotNull Editor editor, @NotNull PsiElement element) {
    return SwiftAsyncThrowsUtils.findTryOperatorTarget(element);
  }

  @Override
  protected void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull SwiftExpression target) throws IncorrectOperationException {
    addTryOperator(target, mySuppress, editor);
  }
}
