/*
 * Supplies the Xcode side of creating new files. It finds the project file, gives the class
 * prefix, builds the group-and-target dialog, fills template properties and registers the created
 * files in the project. myProjectFile is set by initFromDataContext or initFromFile, and
 * getDefaultClassPrefix, createDialog and doCreateFiles read it, so a successful init call has to
 * come first. findGroupAndTargets may also replace it with a project that contains the current
 * file. setProperties and doCreateFiles both take their group and targets from
 * findGroupAndTargets. These come from the dialog when there is one, or otherwise from where the
 * current file sits in a containing project.
 */
package com.jetbrains.cidr.actions.newFile;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.ui.mac.foundation.Foundation;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.actions.newFile.OCNewFileActionBase;
import com.jetbrains.objc.actions.newFile.OCNewFileHelper;
import com.jetbrains.objc.preprocessor.OCInclusionContext;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.symbols.FileSymbolTable;

import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeNewFileHelper implements OCNewFileHelper {

  protected PBXProjectFile myProjectFile;

  @Override
  public boolean initFromDataContext(@NotNull DataContext dataContext) {
    myProjectFile = OCDataKeys.PROJECT_FILE.getData(dataContext);
    // False means no project file was found in the context, and the other methods need one.
    return myProjectFile != null;
  }

  @Override
  public boolean initFromFile(@NotNull PsiFile file) {
    // The original file's virtual file is used, so a non-physical copy still maps to its real
    // location.
    myProjectFile = XcodeMetaData.getInstance(file.getProject()).findContainingProject(file.getOriginalFile().getVirtualFile());
    return myProjectFile != null;
  }

  @Override
  @NotNull
  public String getDefaultClassPrefix() {
    final String classPrefix = myProjectFile.getProjectObject().getClassPrefix();
    // A null, empty or blank prefix gives "". Otherwise the trimmed prefix is followed by the
    // literal selection marker, so " AB " becomes "AB" plus the marker.
    String prefix = StringUtil.isEmptyOrSpaces(classPrefix) ? "" : classPrefix.trim() + "<@!selection!@>";
    return prefix;
  }

  @Override
  @NotNull
  public DialogWrapper createDialog(final OCNewFileActionBase.CreateFileDialogBase dialog, final PsiDirectory targetDir, @Nullable final DataContext dataContext) {
    // With no data context, no group is preselected.
    final PBXGroup group = dataContext == null ? null : OCDataKeys.GROUP.getData(dataContext);
    final XcodeCreateFileDialog createFileDialog = new XcodeCreateFileDialog(myProjectFile, targetDir, group, dialog);
    return createFileDialog;
  }

  @Nullable
  private Pair<PBXGroup, List<PBXTarget>> findGroupAndTargets(@Nullable DialogWrapper _dialog, @Nullable final PsiFile currentFile) {
    if (_dialog != null) {
      // The cast relies on the dialog having been built by createDialog.
      final XcodeCreateFileDialog dialog = (XcodeCreateFileDialog)_dialog;
      return Pair.create(dialog.getSelectedGroup(), dialog.getSelectedTargets());
    }
    else if (currentFile != null) {
      final VirtualFile vfile = currentFile.getVirtualFile();
      if (vfile == null) {
        // Returning null makes both callers do nothing.
        return null;
      }
      // Containing projects are tried in turn, and the first reference that has a parent group
      // wins. Its targets come from the same project. myProjectFile is reassigned on every pass,
      // so it ends up as the last project visited even if no group was found.
      for (final PBXProjectFile pbxfile : XcodeMetaData.getInstance(currentFile.getProject()).findAllContainingProjects(vfile)) {
        List<PBXReference> refs = pbxfile.findReferences(vfile);
        List<PBXTarget> targetList = pbxfile.getTargetsFor(vfile, null, true);
        myProjectFile = pbxfile;
        for (PBXReference ref : refs) {
          final PBXGroup group = ref.getParent();
          if (group != null) {
            return Pair.create(group, targetList);
          }
        }
      }
    }
    // Null is also returned when there is neither a dialog nor a current file.
    return null;
  }

  @Override
  public void setProperties(@Nullable DialogWrapper dialog, Properties properties, @Nullable final PsiFile currentFile, final Project project) {
    final Pair<PBXGroup, List<PBXTarget>> pair = findGroupAndTargets(dialog, currentFile);
    if (pair == null) {
      return;
    }
    final PBXGroup group = pair.first;
    final List<PBXTarget> targetList = pair.second;

    // The project name comes from the group's project, then the first target's project, then the
    // IDE project name. For example, a null group with targets from project P gives P's name.
    PBXProjectFile projectFile = group == null ? null : group.getFile();
    if (projectFile == null && !targetList.isEmpty()) {
      projectFile = targetList.get(0).getFile();
    }

    final String prjName = projectFile != null ? projectFile.getName() : project.getName();
    // Each value is stored under both key spellings.
    properties.setProperty("PROJECT_NAME", prjName);
    properties.setProperty("PROJECTNAME", prjName);
    properties.setProperty("USER_NAME", Foundation.fullUserName());

    final String organizationName = projectFile != null ? projectFile.getProjectObject().getOrganizationName() : null;
    // The organization keys are set only when the project defines a value, so otherwise they stay
    // unset.
    if (organizationName != null) {
      properties.setProperty("ORGANIZATIONNAME", organizationName);
      properties.setProperty("ORGANIZATION_NAME", organizationName);
    }
  }

  @Override
  public void doCreateFiles(@Nullable DialogWrapper dialog,
                            PsiDirectory targetDirectory,
                            final String[] fileNames,
                            final PsiFile[] files,
                            @Nullable final PsiFile currentFile,
                            final Project project) {
    final Pair<PBXGroup, List<PBXTarget>> pair = findGroupAndTargets(dialog, currentFile);
    if (pair == null) {
      return;
    }
    final PBXGroup group = pair.first;
    final List<PBXTarget> targetList = pair.second;

    // The manipulator belongs to myProjectFile, which findGroupAndTargets may have just replaced
    // with the current file's project.
    final PBXProjectFileManipulator manipulator = myProjectFile.getManipulator(false);
    try {
      for (int i = 0; i < files.length; i++) {
        final PsiFile otherFile = files[i];
        final PsiFile file;
        // A null entry means an empty file named fileNames[i]. Otherwise the given file is added
        // to the target directory.
        if (otherFile == null) {
          file = targetDirectory.createFile(fileNames[i]);
        }
        else {
          file = (PsiFile)targetDirectory.add(otherFile);
        }

        final VirtualFile virtualFile = file.getVirtualFile();
        // A file without a virtual file is not added to the project, but it is still stored back
        // and reformatted.
        if (virtualFile != null) {
          CommandProcessor.getInstance().addAffectedFiles(project, virtualFile);
          manipulator.addFile(virtualFile.getPath(), targetList.toArray(new PBXTarget[targetList.size()]), group, false);
        }
        // The array is written back, so the caller receives the files actually created.
        files[i] = file;
        CodeStyleManager.getInstance(project).reformat(file);
        if (file instanceof OCFile) {
          FileSymbolTable.forFile((OCFile)file, OCInclusionContext.initialForFile((OCFile)file));
        }
      }
    }
    finally {
      // Pending notifications fire even when creating or adding a file throws partway through the
      // loop.
      manipulator.firePendingNotifications();
    }
  }
}
