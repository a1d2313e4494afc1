/*
 * Builds a context menu with one checkbox per image target of the single selected image set,
 * sorted by name and placed between two separators. Each checkbox reads its state from the set and
 * toggles target membership through it, so no selection state is kept in the actions. The group is
 * shown only when exactly one ImageSetPsiElement is selected.
 */
package com.jetbrains.cidr.xcode.model.xcassets.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.CheckboxAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSet;
import com.jetbrains.cidr.xcode.model.xcassets.ImageTarget;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSetPsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogActionGroup extends ActionGroup {
  @NotNull
  @Override
  public AnAction[] getChildren(@Nullable AnActionEvent anActionEvent) {
    // With no usable selection, or with no project, the menu is just the two separators.
    final ImageSet imageSet = getSelectedImageSet(anActionEvent);

    final List<AnAction> result = new ArrayList<AnAction>();

    result.add(new Separator());

    // A null event is tolerated here, unlike in update.
    final Project project = anActionEvent == null ? null : anActionEvent.getProject();
    if (imageSet != null && project != null) {
      // Sorting a new list leaves the set's own target collection in its original order.
      final List<ImageTarget> targets = ContainerUtil.newArrayList(imageSet.getImageTargets());
      Collections.sort(targets, new Comparator<ImageTarget>() {
        @Override
        public int compare(ImageTarget target1, ImageTarget target2) {
          // Case-insensitive order, e.g. "Mac", "iphone", "iPad" becomes "iPad", "iphone", "Mac".
          return target1.getName().compareToIgnoreCase(target2.getName());
        }
      });
      for (ImageTarget imageTarget : targets) {
        result.add(new TargetAction(project, imageSet, imageTarget));
      }
    }

    result.add(new Separator());

    return result.toArray(new AnAction[result.size()]);
  }

  @Override
  public void update(AnActionEvent e) {
    // Uses the same selection rule as getChildren, so the group is hidden exactly when it would
    // have no target entries.
    e.getPresentation().setEnabledAndVisible(getSelectedImageSet(e) != null);
  }

  @Nullable
  private static ImageSet getSelectedImageSet(@Nullable AnActionEvent anActionEvent) {
    if (anActionEvent == null) {
      return null;
    }
    final Object[] arr = OCDataKeys.SELECTED_ELEMENTS.getData(anActionEvent.getDataContext());
    // Multiple selection, no selection, or any other element type all mean no image set.
    if (arr == null || arr.length != 1 || !(arr[0] instanceof ImageSetPsiElement)) {
      return null;
    }

    return ((ImageSetPsiElement)arr[0]).getSet();
  }

  /**
   * Checkbox whose checked state is queried from the image set on every update instead of being
   * stored.
   */
  private static class TargetAction extends CheckboxAction {
    @NotNull
    private final Project project;
    private final ImageSet imageSet;
    private final ImageTarget imageTarget;

    public TargetAction(@NotNull Project project, ImageSet imageSet, ImageTarget imageTarget) {
      // The target name is used as the menu text.
      super(imageTarget.getName());
      this.project = project;
      this.imageSet = imageSet;
      this.imageTarget = imageTarget;
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
      return imageSet.hasTarget(imageTarget);
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
      // The project is passed along so the set can record the change.
      imageSet.setTargetSelected(project, imageTarget, state);
    }
  }
}
