/*
 * Builds a new group from the references selected in the Xcode view and moves them into it, using
 * the inherited createNewGroup with their shared parent as the new group's parent. The action is
 * enabled only when getSelectedReferences accepts the selection.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.jetbrains.cidr.projectView.XcodeViewNode;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCNewGroupFromSelectionAction extends OCNewGroupAction {

  public OCNewGroupFromSelectionAction() {
    super("Group from Selection", "Create new group from selected files");
  }

  protected void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, final DataContext dataContext) {
    final IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if(view == null){
      return;
    }

    final List<PBXReference> selected = getSelectedReferences(dataContext);
    if (selected == null) {
      return;
    }
    // The list is non-empty and all items share one parent, so the first item's parent serves for
    // all of them.
    createNewGroup(selected.get(0).getParent(), selected, view);
  }

  @Nullable
  private static List<PBXReference> getSelectedReferences(DataContext context) {
    final Navigatable[] navigatables = CommonDataKeys.NAVIGATABLE_ARRAY.getData(context);
    if (navigatables == null || navigatables.length == 0) {
      return null;
    }
    List<PBXReference> references = new ArrayList<PBXReference>();
    PBXGroup commonGroup = null;
    for (Navigatable navigatable : navigatables) {
      if (!(navigatable instanceof XcodeViewNode)) {
        return null;
      }
      final Object value = ((XcodeViewNode) navigatable).getValue();
      if (!(value instanceof PBXReference)) {
        return null;
      }
      PBXReference reference = (PBXReference)value;
      if (reference.getParent() instanceof PBXCompositeGroup) {
        return null;
      }
      if (!(reference instanceof PBXFileReference) && !(reference instanceof PBXGroup)) {
        return null;
      }
      references.add(reference);
      final PBXGroup group = reference.getParent();
      if (group == null || commonGroup != null && !commonGroup.equals(group)) {
        return null;
      }
      commonGroup = group;
    }
    return references;
  }

  /**
   * Replaces the base class's group check, so a valid selection is required rather than a group in
   * the data context.
   */
  protected boolean isNewGroupActionEnabled(AnActionEvent e) {
    return getSelectedReferences(e.getDataContext()) != null;
  }
}
