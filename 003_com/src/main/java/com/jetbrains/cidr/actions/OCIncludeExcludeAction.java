/*
 * Toggles whether the items selected in the project view belong to the Xcode project. If every
 * kept item is already in the project, it asks for confirmation and removes their references. If
 * every kept item is outside, it adds those files to the selected group and directory. Both the
 * menu update (isEnabled) and the run (doPerform) go through run, which unwraps the selected
 * nodes. It then has collectObjectsToProcess reduce them to one Status and hands the kept objects
 * and that Status to a callback. A MIX status disables the action, and performing it then does
 * nothing.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.PairFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCIncludeExcludeAction extends OCBaseAddAction {
  public OCIncludeExcludeAction() {
    super(
        AppCodeBundle.messagePointer("action.exclude.from.xcode.project.text"),
        AppCodeBundle.messagePointer("action.exclude.file.from.xcode.project.description")
    );
  }

  @Override
  protected void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, DataContext dataContext) {
    OCLog.LOG.assertTrue(project == projectFile.getProject());

    // The group and directory are looked up before the selection is classified, and asserted
    // non-null whatever the status turns out to be.
    Pair<PBXGroup, PsiDirectory> selectedGroupAndDirectory = getSelectedGroupAndDirectory(projectFile, dataContext);
    OCLog.LOG.assertTrue(selectedGroupAndDirectory != null);

    // The callback's return value is not used here; run only reports whether anything was
    // selected.
    run(dataContext, projectFile, (objects, status) -> {
      switch (status) {
        case ALL_IN:
          // The count shown is the size of the kept list, so selected nodes that resolved to
          // nothing are not counted.
          int result = Messages.showYesNoDialog(
              project, AppCodeBundle.message("dialog.message.are.you.sure.you.want.to.exclude.selected.items.from.project", objects.size()),
              AppCodeBundle.message("dialog.title.exclude.items"), Messages.getQuestionIcon()
          );
          if (result == Messages.YES) {
            removeObjects(objects, projectFile);
          }
          break;

        case ALL_OUT:
          ArrayList<VirtualFile> files = new ArrayList<>();
          // With ALL_OUT every kept object came from a PsiFile or PsiDirectory, because a
          // PBXReference always yields ALL_IN or MIX, so each one is a VirtualFile.
          for (Object object : objects) {
            OCLog.LOG.assertTrue(object instanceof VirtualFile);

            files.add((VirtualFile)object);
          }
          OCAddFilesToProjectAction.addFiles(files, projectFile, selectedGroupAndDirectory.second,
                                             selectedGroupAndDirectory.first, project);
          break;
      }
      return null;
    });
  }

  /**
   * Runs inside a write action because it changes the project model. Virtual files are gathered as
   * paths in a set, so duplicates collapse, and addReferencesForPaths resolves them against
   * projectFile. Only after that does removeAllReferences drop the direct and the resolved
   * references together.
   */
  private static void removeObjects(@NotNull final List<Object> objects, @NotNull final PBXProjectFile projectFile) {
    ApplicationManager.getApplication().runWriteAction((Runnable)() -> {
      PBXProjectFileManipulator.ReferenceRemover remover = new PBXProjectFileManipulator.ReferenceRemover();

      Set<String> paths = new HashSet<>();

      for (Object object : objects) {
        if (object instanceof VirtualFile) {
          paths.add(((VirtualFile)object).getPath());
        }
        else if (object instanceof PBXReference) {
          remover.addReference((PBXReference)object);
        }
        else {
          OCLog.LOG.error("Unexpected object: " + object);
        }
      }

      remover.addReferencesForPaths(projectFile, paths);
      remover.removeAllReferences();
    });
  }


  /**
   * Switches the text between exclude and add to match the selection. ALL_OUT is enabled only when
   * a target group and directory can be found, and MIX disables the action.
   */
  @Override
  public boolean isEnabled(@NotNull PBXProjectFile projectFile, @NotNull AnActionEvent e) {
    if (!super.isEnabled(projectFile, e)) {
      return false;
    }

    final DataContext dataContext = e.getDataContext();
    final Presentation presentation = e.getPresentation();
    boolean ret = run(dataContext, projectFile, (objects, status) -> {
      switch (status) {
        case ALL_IN:
          presentation.setEnabled(true);
          presentation.setText(AppCodeBundle.messagePointer("exclude.from.xcode.project"));
          presentation.setDescription(AppCodeBundle.messagePointer("action.exclude.file.from.xcode.project.description")
          );
          break;

        case ALL_OUT:
          presentation.setEnabled(getSelectedGroupAndDirectory(projectFile, dataContext) != null);
          presentation.setText(AppCodeBundle.messagePointer("add.to.xcode.project"));
          presentation.setDescription(AppCodeBundle.messagePointer("action.include.file.to.xcode.project.description"));
          break;

        default:
          presentation.setEnabled(false);
          break;
      }

      return false;
    });
    // When nothing is selected the callback never runs and ret is false, so the action is disabled
    // whatever the presentation held before.
    return ret && presentation.isEnabled();
  }

  /**
   * Returns true only for a non-empty selection, and in that case the callback is called exactly
   * once.
   */
  private static boolean run(@NotNull final DataContext dataContext, @NotNull final PBXProjectFile projectFile,
                             @NotNull final PairFunction<List<Object>, Status, Boolean> fun) {
    Object[] objects = PlatformCoreDataKeys.SELECTED_ITEMS.getData(dataContext);
    if (objects != null && objects.length != 0) {
      final List<Object> objectList = ContainerUtil.map(objects, AbstractProjectViewPane::extractValueFromNode);
      runForObjects(projectFile, fun, objectList);
      return true;
    }

    return false;
  }

  private static void runForObjects(@NotNull final PBXProjectFile projectFile,
                                    @NotNull final PairFunction<List<Object>, Status, Boolean> fun,
                                    @NotNull final List<Object> objects) {
    OCLog.LOG.assertTrue(objects.size() > 0);

    final List<Object> objectsToProcess = new ArrayList<>();
    final Status status = collectObjectsToProcess(projectFile, objects, objectsToProcess);
    fun.fun(objectsToProcess, status);
  }

  /**
   * Each item gets its own status. A PBXReference is ALL_IN, except the main group, which is MIX.
   * A PsiFile or PsiDirectory is ALL_IN or ALL_OUT depending on containsFile, and anything else is
   * MIX. The first status is kept and any differing one turns the result into MIX, which then
   * stays. For example, one file in the project and one outside give ALL_IN, then ALL_OUT, and so
   * MIX.
   */
  private static Status collectObjectsToProcess(final PBXProjectFile projectFile,
                                                @NotNull final List<Object> objects,
                                                final List<Object> objectsToProcess) {
    Status currentStatus = null;
    for (Object object : objects) {
      PBXReference reference = null;
      VirtualFile vFile = null;
      if (object instanceof PBXReference) {
        reference = (PBXReference)object;
      }
      else if (object instanceof PsiFile || object instanceof PsiDirectory) {
        vFile = ((PsiFileSystemItem)object).getVirtualFile();
      }

      final Status newStatus;
      if (reference != null) {
        newStatus = reference instanceof PBXGroup && (((PBXGroup)reference).isMainGroup()) ? Status.MIX : Status.ALL_IN;
      }
      else if (vFile != null) {
        newStatus = projectFile.containsFile(vFile) ? Status.ALL_IN : Status.ALL_OUT;
      }
      else {
        newStatus = Status.MIX;
      }

      if (currentStatus == null) {
        currentStatus = newStatus;
      }
      else if (currentStatus != newStatus) {
        currentStatus = Status.MIX;
      }

      // Psi items are replaced by their VirtualFile, and an item that resolves to neither a
      // reference nor a virtual file is left out of the list.
      final Object otp = reference != null ? reference : vFile;
      if (otp != null) {
        objectsToProcess.add(otp);
      }
    }
    return currentStatus;
  }

  private enum Status {
    ALL_IN, ALL_OUT, MIX
  }
}
