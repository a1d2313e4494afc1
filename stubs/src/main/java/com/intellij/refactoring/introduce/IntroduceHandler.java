// Stand-in for the IDE platform: the flow of an introduce refactoring (Introduce Variable and the like). The target is
// the selection's, else the one chosen among those at the caret; then its scope, its occurrences there and which of
// them to replace (OccurrencesChooser), and the in-place introducer does the rest. Problems are shown as error hints.
package com.intellij.refactoring.introduce;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.introduce.inplace.AbstractInplaceIntroducer;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import java.util.ArrayList;
import java.util.List;

public abstract class IntroduceHandler<Target extends IntroduceTarget, Scope extends PsiElement> implements RefactoringActionHandler {
  @Override
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    SelectionModel selection = editor.getSelectionModel();
    Target target;
    if (selection.hasSelection()) {
      target = findSelectionTarget(selection.getSelectionStart(), selection.getSelectionEnd(), file, editor, project);
    }
    else {
      Pair<List<Target>, Integer> targets = collectTargets(file, editor, project);
      List<Target> list = targets.getFirst();
      int index = targets.getSecond();
      // With no selection, this takes the target at the returned index, or the first one when the
      // index is out of range, without asking. The platform lets the user choose when there are
      // several targets.
      target = list.isEmpty() ? null : list.get(index >= 0 && index < list.size() ? index : 0);
    }
    if (target == null) {
      showError(project, editor, "Cannot perform refactoring.\nSelected block should represent an expression");
      return;
    }
    String message = checkSelectedTarget(target, file, editor, project);
    if (message != null) {
      showError(project, editor, message);
      return;
    }
    List<Scope> scopes = collectTargetScopes(target, editor, file, project);
    if (scopes.isEmpty()) {
      showError(project, editor, "Cannot perform refactoring.\nNo place to introduce it in");
      return;
    }
    // Takes the first scope without asking, so getChooseScopeTitle and getScopeRenderer are never
    // called here. The platform uses them for a popup when there are several scopes.
    Scope scope = scopes.get(0);
    List<UsageInfo> usages = collectUsages(target, scope);
    message = checkUsages(usages);
    if (message != null) {
      showError(project, editor, message);
      return;
    }
    List<PsiElement> occurrences = new ArrayList<>();
    for (UsageInfo usage : usages) {
      if (usage.getElement() != null) occurrences.add(usage.getElement());
    }
    new OccurrencesChooser<PsiElement>(editor) {
    }.showChooser(target.getPlace(), occurrences, new com.intellij.openapi.util.Pass<OccurrencesChooser.ReplaceChoice>() {
      @Override
      public void pass(OccurrencesChooser.ReplaceChoice choice) {
        AbstractInplaceIntroducer<?, ?> introducer = getIntroducer(target, scope, usages, choice, file, editor, project);
        introducer.startInplaceIntroduceTemplate();
      }
    });
  }

  @Override
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
  }

  private void showError(Project project, Editor editor, String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringName(), getHelpID());
  }

  protected abstract List<UsageInfo> collectUsages(Target target, Scope scope);

  protected abstract String checkUsages(List<UsageInfo> usages);

  protected abstract List<Scope> collectTargetScopes(Target target, Editor editor, PsiFile file, Project project);

  protected abstract Pair<List<Target>, Integer> collectTargets(PsiFile file, Editor editor, Project project);

  protected abstract Target findSelectionTarget(int start, int end, PsiFile file, Editor editor, Project project);

  protected abstract String checkSelectedTarget(Target target, PsiFile file, Editor editor, Project project);

  protected abstract String getRefactoringName();

  protected abstract String getHelpID();

  protected abstract String getChooseScopeTitle();

  protected abstract PsiElementListCellRenderer<Scope> getScopeRenderer();

  protected abstract AbstractInplaceIntroducer<?, ?> getIntroducer(Target target, Scope scope, List<UsageInfo> usages,
                                                                   OccurrencesChooser.ReplaceChoice replaceChoice,
                                                                   PsiFile file, Editor editor, Project project);
}
