/*
 * Edits which Xcode targets the items selected in the project view belong to. getReferences turns
 * the selection into PBX references. collectTargets splits their target names into those every
 * reference shares and those only some have. askForTargets shows a dialog with both sets, and
 * setTargetsForReferences applies the chosen set as one named write command. isEnabled uses the
 * same reference lookup, so the action is offered only when every selected item maps to a
 * manageable reference.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCChangeTargetAction extends OCBaseAddAction {
  public OCChangeTargetAction() {
    super(AppCodeBundle.messagePointer("action.manage.targets.text"),
          AppCodeBundle.messagePointer("action.change.target.membership.file.description"));
  }

  @Override
  protected void doPerform(@NotNull Project project,
                           @NotNull PBXProjectFile projectFile,
                           DataContext dataContext) {
    final Collection<PBXReference> references = getReferences(projectFile, dataContext);
    if (references.isEmpty()) return;

    final List<String> targets = new ArrayList<>();
    final List<String> ambiguousTargets = new ArrayList<>();
    // targets receives the names shared by all references and is checked in the dialog;
    // ambiguousTargets receives the names held by only some of them.
    collectTargets(references, targets, ambiguousTargets);

    // false means no target is preselected when no target is shared.
    ChooseGroupAndTargetsDialog.ChooseGroupResult chosenResult = askForTargets(projectFile, AppCodeBundle.message("manage.targets"), targets, ambiguousTargets, false);
    if (chosenResult != null) {
      // The whole change runs as one write command named after the dialog, so all references
      // change in a single step.
      WriteCommandAction.writeCommandAction(project).withName(AppCodeBundle.message("manage.targets"))
        .run(() -> setTargetsForReferences(projectFile, references, Arrays.asList(chosenResult.chosenTargets), Arrays.asList(chosenResult.ambiguousTargets)));
    }
  }

  @Nullable
  public static ChooseGroupAndTargetsDialog.ChooseGroupResult askForTargets(@NotNull final PBXProjectFile projectFile,
                                                @NotNull @Nls(capitalization = Nls.Capitalization.Title) String dialogTitle,
                                                @NotNull Collection<String> initialTargets,
                                                @NotNull Collection<String> ambiguousTargets,
                                                boolean selectTargetIfEmpty) {
    ChooseGroupAndTargetsDialog dialog = new ChooseGroupAndTargetsDialog(projectFile, dialogTitle, null, null, true, true, "Managing_Targets") {
      @Override
      protected boolean showGroupComponent() {
        return false;
      }

      @Override
      protected boolean selectTargetIfEmpty() {
        return selectTargetIfEmpty;
      }

      @Override
      protected Collection<String> getInitialTargets(PBXProjectFile projectFile) {
        return initialTargets;
      }

      @Override
      protected Collection<String> getAmbiguousTargets(PBXProjectFile projectFile) {
        return ambiguousTargets;
      }
    };

    // Returns null when the dialog is cancelled.
    return dialog.showAndGet() ? dialog.gatherData() : null;
  }

  /**
   * Results are added to the given lists. The first reference seeds initialTargets and each later
   * one narrows it by retainAll, while every name goes into ambiguousTargets, which then loses the
   * shared ones. Example: A in {App, Tests} and B in {App} gives initial {App} and ambiguous
   * {Tests}. A name held by several but not all references can appear more than once in
   * ambiguousTargets.
   */
  public static void collectTargets(Collection<? extends PBXReference> refs,
                              List<String> initialTargets,
                              List<String> ambiguousTargets) {

    boolean isFirst = true;
    for (PBXReference file : refs) {
      List<PBXTarget> targets = file.findTargets(null);

      List<String> targetNames = ContainerUtil.map(targets, PBXTarget::getName);
      if (isFirst) {
        initialTargets.addAll(targetNames);
      } else {
        initialTargets.retainAll(targetNames);
      }
      ambiguousTargets.addAll(targetNames);

      isFirst = false;
    }
    ambiguousTargets.removeAll(initialTargets);
  }

  /**
   * For each reference, targets to add are the chosen ones it lacks. Targets to remove are its
   * current ones that were neither chosen nor left ambiguous, so an ambiguous target keeps each
   * reference's own membership. Example: current {App, Tests}, chosen {App, Widget}, ambiguous
   * {Tests} adds Widget and removes nothing.
   */
  private static void setTargetsForReferences(PBXProjectFile projectFile, final Collection<PBXReference> refs, List<PBXTarget> chosenTargets, List<PBXTarget> ambiguousTargets) {
    PBXProjectFileManipulator manipulator = projectFile.getManipulator();
    for (PBXReference ref : refs) {
      List<PBXTarget> curTargets = new ArrayList<>(ref.findTargets(null));
      List<PBXTarget> newTargets = new ArrayList<>(chosenTargets);

      newTargets.removeAll(curTargets);
      curTargets.removeAll(chosenTargets);
      curTargets.removeAll(ambiguousTargets);

      manipulator.changeTargets(ref, curTargets, newTargets);
    }
  }

  @Override
  public boolean isEnabled(@NotNull PBXProjectFile projectFile, @NotNull AnActionEvent e) {
    // The action is also disabled when the selection yields no manageable reference.
    return super.isEnabled(projectFile, e) && !getReferences(projectFile, e.getDataContext()).isEmpty();
  }

  @NotNull
  private static Collection<PBXReference> getReferences(@NotNull PBXProjectFile projectFile, @NotNull DataContext dataContext) {
    Object[] elements = PlatformCoreDataKeys.SELECTED_ITEMS.getData(dataContext);
    if (elements == null) return Collections.emptyList();

    // A set, so a reference reached from several selected items is changed only once.
    final Set<PBXReference> result = new HashSet<>();
    for (Object element : elements) {
      Collection<PBXReference> references = referencesForElement(projectFile, AbstractProjectViewPane.extractValueFromNode(element));
      // If one selected item has no manageable reference, the whole selection is refused and an
      // empty result is returned.
      if (references.isEmpty()) return Collections.emptyList();
      result.addAll(references);
    }
    return result;
  }

  private static Collection<PBXReference> referencesForElement(@NotNull PBXProjectFile projectFile, Object object) {
    List<PBXReference> result = new ArrayList<>();

    if (object instanceof PBXReference) {
      final PBXReference reference = (PBXReference)object;
      // only references belonging to this project file are handled
      if (reference.getFile() != projectFile) return result;
      collectManageableReferences(result, reference);
    }
    else if (object instanceof PsiFileSystemItem) {
      List<PBXReference> references = projectFile.findReferences(((PsiFileSystemItem)object).getVirtualFile());
      for (PBXReference reference : references) {
        collectManageableReferences(result, reference);
      }
    }

    return result;
  }

  private static void collectManageableReferences(@NotNull Collection<PBXReference> result, @NotNull PBXReference reference) {
    // Only the reference returned by effectiveTargetMember is kept. It is kept only when it is a
    // composite group, or a file reference that isn't a linked project.
    final PBXReference targetHolder = PBXReference.effectiveTargetMember(reference);
    if (targetHolder instanceof PBXCompositeGroup ||
        targetHolder instanceof PBXFileReference && !targetHolder.isLinkedProject()) {
      result.add(targetHolder);
    }
  }
}
