/*
 * Wires the Swift introduce-variable refactoring into the platform's generic introduce flow.
 * Candidate expressions come either from the chooser list built around the caret or from the exact
 * selection, and each is wrapped as a SwiftExpressionIntroduceTarget bound to the editor.
 * Occurrences are gathered inside the nearest enclosing control-flow owner. They are then
 * preprocessed against the user's replace choice and handed to an in-place introducer that
 * performs the edit. The usage check and the selected-target check both return null.
 */
package com.jetbrains.swift.refactoring.introduce.variable;

import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.introduce.IntroduceHandler;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.impl.SwiftPsiRangeUtils;
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil;
import com.jetbrains.swift.refactoring.introduce.SwiftIntroduceTarget;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftIntroduceVariableHandler extends IntroduceHandler<SwiftIntroduceTarget, SwiftControlFlowOwner> {

  @Override
  @NotNull
  protected List<UsageInfo> collectUsages(@NotNull SwiftIntroduceTarget target, @NotNull SwiftControlFlowOwner block) {
    // Occurrences are searched only inside the scope returned by collectTargetScopes, so matches
    // outside that control-flow owner are not collected.
    return target.collectOccurrences(block);
  }

  @Nullable
  @Override
  protected String checkUsages(@NotNull List<UsageInfo> usages) {
    // A null result reports no error, so any set of collected usages is accepted without a
    // conflict message.
    return null;
  }

  @NotNull
  @Override
  protected List<SwiftControlFlowOwner> collectTargetScopes(@NotNull SwiftIntroduceTarget target, @NotNull Editor editor, @NotNull PsiFile file, @NotNull Project project) {
    // The true flag skips the target's own place, so the scope is a strict ancestor; with no
    // enclosing owner an empty list is returned and no scope is offered.
    SwiftControlFlowOwner owner = PsiTreeUtil.getParentOfType(target.getPlace(), SwiftControlFlowOwner.class, true);
    return owner != null ? Collections.singletonList(owner) : Collections.emptyList();
  }

  @NotNull
  @Override
  protected Pair<List<SwiftIntroduceTarget>, Integer> collectTargets(@NotNull PsiFile file, @NotNull Editor editor, @NotNull Project project) {
    // Each extractable expression found for the caret position becomes one target; the -1 index
    // returned below leaves none of them preselected.
    List<SwiftExpression> expressions = SwiftRefactoringUtil.collectExpressionsForExtractionChooser(file, editor);
    List<SwiftIntroduceTarget> targets = ContainerUtil.map(expressions, (expr) ->
      new SwiftExpressionIntroduceTarget(expr, editor));
    return Pair.pair(targets, -1);
  }

  @Nullable
  @Override
  protected SwiftIntroduceTarget findSelectionTarget(int selectionStart, int selectionEnd, @NotNull PsiFile file,
                                                     @NotNull Editor editor, @NotNull Project project) {
    SwiftExpression expression = SwiftPsiRangeUtils.findExpressionOrLogicalExpressionInRange(file, selectionStart, selectionEnd);
    // The selection must cover an expression, or a logical expression, that also passes the
    // extraction filter; otherwise null is returned and that range yields no target.
    if (expression != null && SwiftRefactoringUtil.acceptExpressionForExtraction(expression)) {
      return new SwiftExpressionIntroduceTarget(expression, editor);
    }
    return null;
  }

  @Nullable
  @Override
  protected String checkSelectedTarget(@NotNull SwiftIntroduceTarget target, @NotNull PsiFile file, @NotNull Editor editor, @NotNull Project project) {
    // No extra validation is done for a selected target beyond the filter in findSelectionTarget.
    return null;
  }

  @NotNull
  @Override
  protected String getRefactoringName() {
    return RefactoringBundle.message("introduce.variable.title");
  }

  @Nullable
  @Override
  protected String getHelpID() {
    return null;
  }

  @NotNull
  @Override
  protected String getChooseScopeTitle() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  protected PsiElementListCellRenderer<SwiftControlFlowOwner> getScopeRenderer() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  protected SwiftIntroduceVariableInplaceIntroducer getIntroducer(@NotNull SwiftIntroduceTarget target,
                                                                  @NotNull SwiftControlFlowOwner scope,
                                                                  @NotNull List<UsageInfo> usages,
                                                                  @NotNull OccurrencesChooser.ReplaceChoice replaceChoice,
                                                                  @NotNull PsiFile file,
                                                                  @NotNull Editor editor, @NotNull Project project) {
    // Records the feature use each time an introducer is created.
    FeatureUsageTracker.getInstance().triggerFeatureUsed("refactoring.introduceVariable");
    // Usages go through target.preprocess with the replace choice and the refactoring title, and
    // the introducer receives that result rather than the raw list.
    List<UsageInfo> preprocessedUsages = target.preprocess(usages, replaceChoice, RefactoringBundle.message("introduce.variable.title"), editor);
    return new SwiftIntroduceVariableInplaceIntroducer(target, preprocessedUsages, replaceChoice, file, editor, project);
  }
}
