/*
 * Base class for CocoaPods actions: it shows and enables the action only when the event has a
 * project and isAvailable holds, which by default means a Podfile was found. When the action is
 * invoked, it saves documents and project settings, then hands the project and event to the
 * subclass's actionPerformed.
 */
package com.jetbrains.cidr.cocoapods.actions;

import com.intellij.configurationStore.StoreUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;
import com.jetbrains.cidr.lang.OCLog;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public abstract class CocoaPodFileAction extends AnAction {
  public CocoaPodFileAction(@NotNull Supplier<@NlsActions.ActionText String> text) {
    super(text);
  }

  @NotNull
  @Override
  public final ActionUpdateThread getActionUpdateThread() {
    // update runs off the UI thread, so isAvailable and its overrides must not need the UI thread;
    // final keeps subclasses from changing this.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Project project = getEventProject(e);
    final boolean isActionEnabled = project != null && isAvailable(project, e);
    // Hides the action rather than only greying it out when there is no project or isAvailable
    // fails.
    e.getPresentation().setEnabledAndVisible(isActionEnabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = getEventProject(e);
    if (project == null) {
      return;
    }
    // Saving first means the subclass works against files and settings that match what is on
    // screen.
    StoreUtil.saveDocumentsAndProjectSettings(project);
    actionPerformed(project, e);
  }


  protected boolean isAvailable(@NotNull Project project, @NotNull AnActionEvent e) {
    return CocoaPodsUtils.findPodFile(project) != null;
  }

  protected abstract void actionPerformed(@NotNull Project project, @NotNull AnActionEvent e);

  @NotNull
  protected static PsiFile getPodFile(@NotNull Project project) {
    // Callers are expected to have passed isAvailable first; a missing Podfile is reported through
    // the assertion.
    final PsiFile podFile = CocoaPodsUtils.findPodFile(project);
    OCLog.LOG.assertTrue(podFile != null);
    //noinspection ConstantConditions
    return podFile;
  }
  
  public static boolean isInsidePodFileEditor(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    // Returns false when there is no editor in the context; otherwise the result depends on
    // whether the editor's document maps to a Podfile.
    if (editor == null) return false;
    VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());   
    return CocoaPodsUtils.isPodFile(file);
  }
}
