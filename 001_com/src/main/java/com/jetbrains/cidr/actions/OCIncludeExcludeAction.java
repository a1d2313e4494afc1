/*
 * Classifies the current project-view selection as all inside the Xcode project, all outside it,
 * or mixed. It then adds the outside files to the project or, after confirmation, removes the
 * selected references. Both the enabled check and the run go through performForSelection, which
 * has collectSelection build the Status and the list of affected objects and hands both to a
 * callback. In preview the callback only relabels and enables the entry; otherwise it runs inside
 * a write command.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.PairFunction;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.objc.OCLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCIncludeExcludeAction extends OCBaseAddAction {
  /**
   * ALL_IN means every item is a reference or an in-scope file, and ALL_OUT means every item is a
   * file outside the project scope. MIX covers any other combination, as well as the main group
   * and unrecognized elements.
   */
  enum Status {
    ALL_IN,
    ALL_OUT,
    MIX
  }

  public OCIncludeExcludeAction() {
    super("Exclude from Xcode project...", "Exclude file from Xcode project");
  }

  /**
   * Runs the non-preview path, so a selection that classifies as MIX does nothing here.
   */
  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, final DataContext dataContext) {
    OCLog.LOG.assertTrue(project==projectFile.getProject());
    final PBXGroup currentGroup = OCDataKeys.GROUP.getData(dataContext);
    performForSelection(dataContext, projectFile, false, new PairFunction <List<Object>, Status, Boolean> () {
      public Boolean fun(List<Object> objects, Status status) {
        switch(status){
          // Only files outside the project scope reach this case, so every object is a
          // VirtualFile; they are added under the first directory of the IDE view and the group
          // from the data context.
          case ALL_OUT:
            List<VirtualFile> files = new ArrayList<VirtualFile>();
            for(Object o:objects){
              OCLog.LOG.assertTrue(o instanceof VirtualFile);
              files.add((VirtualFile)o);
            }
            PsiDirectory targetDirectory = findTargetDirectory(dataContext);
            OCLog.LOG.assertTrue(targetDirectory!=null);
            OCAddFilesToProjectAction.addFiles(files, projectFile, targetDirectory, currentGroup, project);
            break;
          case ALL_IN:
            // The wording follows the first object only; three objects starting with a file give
            // "exclude 3 selected files" and the title "Exclude files".
            String objectType = objects.get(0) instanceof VirtualFile ? "file":"reference";
            String question = String.format("Are you sure you want to exclude %s selected %s%s from the project?",
                objects.size(), objectType, objects.size()==1 ? "" : "s");
            if(status==Status.ALL_IN &&  Messages.showYesNoDialog(project, question, String
                    .format("Exclude %s%s", objectType,objects.size()==1? "": "s"), Messages.getQuestionIcon())==Messages.YES){
              removeReferences(objects, projectFile);
            }
            break;
          default:
        }
        return null;
      }

      // Files are reduced to a set of paths, which drops duplicates, while Xcode references are
      // queued directly; everything is removed in one pass after the path-based references are
      // queued.
      private void removeReferences(List<Object> objects, final PBXProjectFile projectFile) {
        PBXProjectFileManipulator.ReferenceRemover remover = new PBXProjectFileManipulator.ReferenceRemover();
        Set<String> paths = new HashSet<String>();
        for(Object o: objects){
          if(o instanceof VirtualFile) {
            String path = ((VirtualFile)o).getPath();
            if ( path != null) {
              paths.add(path);
            }
          } else if(o instanceof PBXReference){
            remover.addReference((PBXReference)o);
          } else {
            OCLog.LOG.assertTrue(false);
          }
        }
        remover.addReferencesForPaths(projectFile, paths);
        remover.removeAllReferences();
      }
    });
  }

  /**
   * Returns null when there is no IDE view or the view has no directories, which disables adding
   * in isEnabled.
   */
  private static PsiDirectory findTargetDirectory(DataContext dataContext) {
    IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (view == null){
      return null;
    }
    PsiDirectory[] dirs = view.getDirectories();
    return dirs.length > 0 ? dirs[0] :null;
  }

  /**
   * Returns false if the base check fails or nothing is selected, leaving the presentation
   * untouched. Otherwise it returns true, with the entry's text and enabled state set from the
   * Status; the callback's own result is ignored.
   */
  public boolean isEnabled(@NotNull PBXProjectFile projectFile, @NotNull AnActionEvent e) {
    if(!super.isEnabled(projectFile, e)){
      return false;
    }
    final DataContext dataContext = e.getDataContext();
    final Presentation presentation = e.getPresentation();
    return performForSelection(dataContext, projectFile, true, new PairFunction <List<Object>, Status, Boolean> () {
      public Boolean fun(List<Object> objects, Status status) {
        switch(status){
          case ALL_OUT:
            presentation.setEnabled(findTargetDirectory(dataContext) != null);
            presentation.setText("Add to Xcode Project...");
            break;
          case ALL_IN:
            presentation.setEnabled(true);
            presentation.setText("Exclude from Xcode Project...");
            break;
          default:
            presentation.setEnabled(false);
        }
        return false;
      }
    });
  }

  private static boolean performForSelection(@NotNull DataContext dataContext, @NotNull PBXProjectFile projectFile, boolean previewOnly,
                                             @NotNull PairFunction<List<Object>, Status, Boolean> fun) {
    Object[] data = OCDataKeys.SELECTED_ELEMENTS.getData(dataContext);
    if(data==null || data.length==0){
      return false;
    }
    runForObjects(projectFile, fun, previewOnly, data);
    return true;
  }

  private static void runForObjects(@NotNull final PBXProjectFile projectFile, @NotNull final PairFunction<List<Object>, Status, Boolean> fun,
                                    final boolean previewOnly, Object[] data) {
    OCLog.LOG.assertTrue(data.length>0);
    final List <Object> objects = new ArrayList<Object>();
    final Status status = collectSelection(projectFile, data, objects);
    // Preview calls the callback directly so the enabled check changes nothing, while the real run
    // is wrapped in a write command because it edits the project model.
    if (previewOnly) {
      fun.fun(objects, status);
    } else{
      new WriteCommandAction(projectFile.getProject()) {
        @Override
        protected void run(Result result) throws Throwable {
          fun.fun(objects, status);
        }
      }.execute();
    }
  }

  /**
   * Fills objects with the reference or virtual file behind each element and returns the combined
   * Status. Elements with neither are left out of the list but still make the status MIX.
   */
  private static Status collectSelection(PBXProjectFile projectFile, Object[] data, List<Object> objects) {
    Status status = null;
    for(Object obj: data){
      PBXReference reference = null;
      VirtualFile virtualFile = null;
      if(obj instanceof PBXReference){
        reference = (PBXReference)obj;
      } else if (obj instanceof PsiFile || obj instanceof  PsiDirectory) {
        virtualFile = ((PsiFileSystemItem)obj).getVirtualFile();
      }
      Status objStatus;
      if(reference!=null){
        // Any reference is already in the project except the main group, which makes the selection
        // MIX so the action is disabled.
        objStatus = !(reference instanceof PBXGroup && ((PBXGroup)reference).isMainGroup()) ? Status.ALL_IN : Status.MIX;
      }
      else if(virtualFile!=null){
        // Membership is decided by the project scope, so a file outside that scope counts as
        // ALL_OUT.
        objStatus = ProjectScope.getProjectScope(projectFile.getProject()).contains(virtualFile) ? Status.ALL_IN : Status.ALL_OUT;
      }
      else{
        // Reached for unrecognized elements and for a PsiFile or PsiDirectory that has no virtual
        // file.
        objStatus = Status.MIX;
      }
      // The first item sets the status and any differing item turns it to MIX for good, so ALL_IN,
      // ALL_OUT, ALL_IN gives MIX. With non-empty data the result is never null.
      if(status==null){
        status = objStatus;
      } else if(status!=objStatus){
        status = Status.MIX;
      }
      Object objectToRemove = reference!=null ? reference : virtualFile;
      if(objectToRemove!=null) {
        objects.add(objectToRemove);
      }
    }
    return status;
  }

}
