/*
 * Base for actions that work on the Xcode project file taken from the data context. update enables
 * and shows the action only when that file is present, and otherwise defers to the overridable
 * isEnabled and isVisible. Subclasses extend those checks, usually calling super first.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbService;
import com.jetbrains.cidr.AppCodeDataKeys;
import com.jetbrains.cidr.swiftpm.ui.SwiftPackageDataKeys;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCProjectAction extends AnAction {
  protected OCProjectAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  @NotNull
  @Override
  public final ActionUpdateThread getActionUpdateThread() {
    // update therefore runs on a background thread, and this is final, so subclasses cannot change
    // it.
    var result = ActionUpdateThread.BGT;
    return result;
  }

  @Nullable
  protected static PBXProjectFile getProjectFile(@NotNull DataContext dataContext) {
    return AppCodeDataKeys.PROJECT_FILE.getData(dataContext);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    PBXProjectFile projectFile = getProjectFile(e.getDataContext());
    // A missing project file both disables and hides the action, without calling the overridable
    // checks.
    e.getPresentation().setEnabled(projectFile != null && isEnabled(projectFile, e));
    e.getPresentation().setVisible(projectFile != null && isVisible(projectFile, e));
  }

  public boolean isEnabled(@NotNull PBXProjectFile projectFile, @NotNull AnActionEvent e) {
    // While indexing is in progress (dumb mode), only dumb-aware actions stay enabled.
    return !DumbService.getInstance(projectFile.getProject()).isDumb() || isDumbAware();
  }

  public boolean isVisible(@NotNull PBXProjectFile projectFile, @NotNull AnActionEvent e) {
    // Boolean.TRUE.equals treats an absent value as false, so the action is hidden only when the
    // key is set to true.
    if (Boolean.TRUE.equals(e.getData(SwiftPackageDataKeys.IS_IN_SWIFT_PACKAGE))) {
      return false;
    }

    return true;
  }
}
