/*
 * Builds a popup menu of checkbox items, one for each image target of the image set selected in
 * the project view. Each box is checked when the set has that target, and ticking or clearing it
 * calls the set. getSet is used by both update and getChildren, so the group shows only when
 * exactly one selected item resolves to an image set. The children are rebuilt on every call,
 * sorted by target name without regard to case, and placed between two separators.
 */
package com.jetbrains.cidr.xcode.model.xcassets.actions;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.CheckboxAction;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSet;
import com.jetbrains.cidr.xcode.model.xcassets.ImageTarget;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSetPsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogActionGroup extends ActionGroup {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // A null event gives a null set and a null project, so the menu holds only the two separators.
    ImageSet set = getSet(e);

    final ArrayList<AnAction> result = new ArrayList<>();

    result.add(new Separator());
    final Project project = e == null ? null : e.getProject();
    if (set != null && project != null) {
      // The targets are sorted in a new list, so the sort does not reorder the set's own
      // collection.
      List<ImageTarget> targets = new ArrayList<>(set.getImageTargets());

      // Case is ignored, so targets named "beta", "Alpha" and "gamma" are listed as Alpha, beta,
      // gamma.
      targets.sort((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
      for (ImageTarget target : targets) {
        result.add(new TargetAction(project, set, target));
      }
    }
    result.add(new Separator());

    return result.toArray(AnAction.EMPTY_ARRAY);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(getSet(e) != null);
  }

  @Nullable
  private static ImageSet getSet(@Nullable AnActionEvent e) {
    if (e == null) {
      return null;
    }
    final Object[] items = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS);
    ImageSet set = null;
    // With no selection, or with more than one item selected, the set stays null and update hides
    // the group.
    if (items != null && items.length == 1) {
      final Object o = AbstractProjectViewPane.extractValueFromNode(items[0]);
      if (o instanceof ImageSetPsiElement) {
        set = ((ImageSetPsiElement)o).getSet();
      }
    }
    return set;
  }

  private static class TargetAction extends CheckboxAction {
    @NotNull
    private final Project myProject;
    private final ImageSet mySet;
    private final ImageTarget myTarget;

    TargetAction(@NotNull Project project, ImageSet set, ImageTarget target) {
      super(target.getName());
      myProject = project;
      mySet = set;
      myTarget = target;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      // The checked state is read from the set on each update, so it follows changes made anywhere
      // else.
      return mySet.hasTarget(myTarget);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // The group updates on a background thread, but each checkbox updates on the UI thread.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      mySet.setTargetSelected(myProject, myTarget, state);
    }
  }
}
