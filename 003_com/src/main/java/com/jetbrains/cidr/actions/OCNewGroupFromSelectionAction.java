/*
 * Creates a new group from the selected Xcode view nodes. getFiles validates the selection, and
 * both isEnabled and doPerform call it. A selection qualifies only if every node is a file
 * reference or group sharing one non-null parent that is not a composite group.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.jetbrains.cidr.AppCodeBundle;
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
    super(AppCodeBundle.messagePointer("action.group.from.selection.text"),
          AppCodeBundle.messagePointer("action.create.new.group.from.selected.files.description"));
  }

  @Override
  public boolean isEnabled(@NotNull PBXProjectFile projectFile, @NotNull AnActionEvent e) {
    return super.isEnabled(projectFile, e) && getFiles(e.getDataContext()) != null;
  }

  @Override
  protected void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, DataContext dataContext) {
    List<PBXReference> files = getFiles(dataContext);
    // The selection is checked again here, and a null result means there is nothing to group.
    if (files == null) return;

    // The first item's parent becomes the new group's parent; getFiles guarantees that every item
    // shares this parent and that it is non-null.
    createNewGroup(files.get(0).getParent(), files, LangDataKeys.IDE_VIEW.getData(dataContext));
  }

  @Nullable
  private static List<PBXReference> getFiles(DataContext dataContext) {
    Navigatable[] data = CommonDataKeys.NAVIGATABLE_ARRAY.getData(dataContext);
    if (data == null || data.length == 0) return null;

    List<PBXReference> files = new ArrayList<>();
    PBXGroup group = null;
    for (Navigatable d : data) {
      if (!(d instanceof XcodeViewNode)) return null;

      Object value = ((XcodeViewNode)d).getValue();
      if (!(value instanceof PBXReference)) return null;

      PBXReference file = (PBXReference)value;
      // Items whose parent is a composite group are rejected.
      if ((Object)file.getParent() instanceof PBXCompositeGroup) return null;
      if (!(file instanceof PBXFileReference || file instanceof PBXGroup)) return null;

      files.add(file);

      PBXGroup parent = file.getParent();
      // The parent must equal the first parent seen. For example, one file from group A and one
      // from group B makes this return null.
      if (parent == null || group != null && !group.equals(parent)) return null;
      group = parent;
    }
    return files;
  }
}
