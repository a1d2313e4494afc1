/*
 * Adds files and folders to an Xcode project model, either picked in a file chooser or passed in
 * directly. doPerform works out a default group and directory, and the chooser hands the selected
 * files to addFiles. addFiles sorts them into files already under the project base dir and files
 * outside it, asks through MyDialog for the group, the targets, whether to copy and whether
 * folders become groups, then copies and registers everything in one write command. addFile walks
 * each file tree and adds every entry to the group that matches its folder. The copy and group
 * choices are remembered per project in user data.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.copy.CopyFilesOrDirectoriesHandler;
import com.intellij.util.Consumer;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCVersionGroup;
import com.jetbrains.cidr.lang.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAddFilesToProjectAction extends OCBaseAddAction {
  /**
   * Per-project memory of the last copy choice; an unset value counts as true, since the dialog
   * tests only for an explicit FALSE.
   */
  private static final Key<Boolean> copyFilesKey = Key.create("COPY_FILES_KEY");
  /**
   * Per-project memory of the last groups-versus-folder-references choice; unset means groups are
   * created.
   */
  private static final Key<Boolean> createGroupsKey = Key.create("CREATE_GROUPS_KEY");

  public OCAddFilesToProjectAction() {
    super("Files...", "Add Files to Xcode project");
  }

  /**
   * Without an IDE view nothing happens. A group from the context is used with the first selected
   * directory, or the project base dir if none is selected. Otherwise the main group and its own
   * folder are used, and the selection is ignored.
   */
  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, final DataContext context) {
    final IdeView ideView = LangDataKeys.IDE_VIEW.getData(context);
    if (ideView == null) return;

    PBXGroup parentGroup = OCDataKeys.GROUP.getData(context);
    final PsiDirectory currentDirectory;

    final PsiDirectory[] dirs = ideView.getDirectories();
    currentDirectory = dirs.length > 0 ? dirs[0] : null;
    VirtualFile dir = currentDirectory != null? currentDirectory.getVirtualFile() : projectFile.getBaseDir();

    if (parentGroup == null) {
      parentGroup = projectFile.getProjectObject().getMainGroup();
      dir = parentGroup != null ? parentGroup.findFile() : null;
    }

    if (parentGroup == null || dir == null) return;

    final PsiDirectory finalCurrentDirectory = PsiManager.getInstance(project).findDirectory(dir);
    if (finalCurrentDirectory == null) return;

    final PBXGroup parentGroupFinal = parentGroup;
    // Arguments allow files and folders and multiple selection, but not jars. The chooser opens at
    // dir.
    FileChooser.chooseFiles(new FileChooserDescriptor(true, true, false, false, false, true) {
        @Override
      public boolean isFileSelectable(final VirtualFile file) {
        return super.isFileSelectable(file) && ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
          @Override
          public Boolean compute() {
            return projectFile.findReferences(file).isEmpty();
          }
        });
      }

      // Hides anything that belongs to a module of the IDE project.
      public boolean isFileVisible(final VirtualFile file, final boolean showHiddenFiles) {
        return super.isFileVisible(file, showHiddenFiles) && ModuleUtilCore.findModuleForFile(file, project) == null;
      }
    }, project, dir, new Consumer<List<VirtualFile>>() {
      public void consume(final List<VirtualFile> virtualFiles) {
          addFiles(virtualFiles, projectFile, finalCurrentDirectory, parentGroupFinal, project);
      }
    });
  }

  /**
   * Shows the dialog and leaves the initial targets to the dialog's default.
   */
  public static void addFiles(final List<VirtualFile> files,
                              @NotNull final PBXProjectFile projectFile,
                              @NotNull final PsiDirectory currentDirectory,
                              @Nullable final PBXGroup parentGroup,
                              final Project project) {
    addFiles(files, projectFile, currentDirectory, parentGroup, null, project, true);
  }
  
  /**
   * When targets is non-null it replaces the dialog's initial target choice. When showDialog is
   * false the dialog's defaults are used without showing it.
   */
  public static void addFiles(final List<VirtualFile> files,
                              @NotNull final PBXProjectFile projectFile,
                              @NotNull final PsiDirectory currentDirectory,
                              @Nullable final PBXGroup parentGroup,
                              @Nullable final List<String> targets,
                              final Project project, boolean showDialog) {
    final VirtualFile baseDir = projectFile.getBaseDir();
    boolean canCopyAndCreateGroups = false;
    boolean canReference = false;
    final List<VirtualFile> filesToAdd = new ArrayList<VirtualFile>();
    final List<VirtualFile> filesToCopy = new ArrayList<VirtualFile>();
    final List<VirtualFile> filesToMove = new ArrayList<VirtualFile>();

    // Files already referenced are skipped before any other step. A project-wrapper file is
    // replaced by its parent folder, so the folder is added and the wrapper is later linked as a
    // project.
    for (VirtualFile file : files) {
      if (!projectFile.findReferences(file).isEmpty()) continue;

      AppleFileType type = AppleFileTypeManager.getInstance().findFileTypeByFilename(file.getName());
      if (type != null && type.isProjectWrapper()) {
        file = file.getParent();
      }

      // Files under the base dir are registered where they lie and never copied. Files outside it
      // make the copy option available.
      if (VfsUtilCore.isAncestor(baseDir, file, false)) {
        filesToMove.add(file);
      }
      else {
        canCopyAndCreateGroups = true;
        // Overwritten on each outside file, so only the last one decides. A library file makes it
        // false, and the copy box then starts unchecked.
        canReference = type == null || !type.isLibrary();
        filesToCopy.add(file);
      }
    }

    final MyDialog dialog = new MyDialog(projectFile, currentDirectory, parentGroup, canCopyAndCreateGroups, canReference, filesToCopy.size()) {
      @Override
      protected Collection<String> getInitialTargets(final PBXProjectFile projectFile) {
        return targets != null ? targets : super.getInitialTargets(projectFile);
      }
    };

    final ChooseGroupAndTargetsDialog.ChooseGroupResult chosenResult;
    if (showDialog) {
      dialog.show();
      chosenResult = dialog.getData();
    } else {
      // gatherData reads the preselected values; the unshown dialog is disposed right away so it
      // isn't kept.
      chosenResult = dialog.gatherData();
      Disposer.dispose(dialog.getDisposable());
    }
    // A null result means the dialog was cancelled.
    if (chosenResult == null) return;

    PBXGroup group = chosenResult.getGroup();
    if (group == null) return;

    // Copies go into the folder of the nearest group that has a physical path. If that folder
    // can't be found, an error names the resolved path when one exists, and nothing is added.
    final PBXReference reference = group.findPhysicalParent();
    final VirtualFile groupFile = reference != null ? reference.findFile() : null;

    final boolean copyFiles = dialog.isCopyFiles();
    final boolean createGroups = dialog.isCreateGroups();

    if (groupFile == null) {
      final String resolvedPath = reference == null ? null : reference.resolvePath();
      Messages.showErrorDialog("Group's directory not found" + (resolvedPath == null? "" : ": " + resolvedPath) + ".", "Error");
      return;
    }

    if (copyFiles) {
      final List<VirtualFile> filtered =
        ApplicationManager.getApplication().runWriteAction(new Computable<List<VirtualFile>>() {
          public List<VirtualFile> compute() {
            // For more than one file, one shared array seeded with -1 goes to every conflict
            // check; for a single file, null is passed.
            final int[] choice = filesToCopy.size() > 1? new int[]{ -1 } : null;
            final PsiDirectory targetDirectory = PsiManager.getInstance(project).findDirectory(groupFile);
            final List<VirtualFile> result = new ArrayList<VirtualFile>();
            for (VirtualFile virtualFile : filesToCopy) {
              final PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
              // Files for which checkFileExist returns true are dropped from the copy list. The
              // check uses the group's folder, or currentDirectory if that folder has no PSI
              // directory.
              if (!CopyFilesOrDirectoriesHandler.checkFileExist(targetDirectory != null ? targetDirectory : currentDirectory, choice, file, virtualFile.getName(), "Add Files")) {
                result.add(virtualFile);
              }
            }
            return result;
          }
        });
      filesToCopy.retainAll(filtered);
    }
    else {
      // Without copying, outside files are added from where they are.
      filesToAdd.addAll(filesToCopy);
    }

    new WriteCommandAction(project) {
      protected void run(final Result result) throws Throwable {
        if (copyFiles) {
          for (VirtualFile virtualFile : filesToCopy) {
            VirtualFile copiedFile;
              try {
                // An IO error is reported and that file skipped; a null copy ends the whole command,
                // so no later files are added, including those already inside the base dir.
                copiedFile = VfsUtil.copy(this, virtualFile, groupFile);
                if (copiedFile != null) {
                  filesToAdd.add(copiedFile);
                }
              }
              catch (final IOException e1) {                
                // Shown after the write action, not while it holds the lock.
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                  public void run() {
                    Messages.showErrorDialog(project, e1.getMessage(), "Error");
                  }
                });
                continue;
              }
              if (copiedFile == null) return;            
          }
        }

        // Base-dir files come after the copies, so they are added only if the copy loop did not
        // return early.
        for (VirtualFile vf : filesToMove) {
          filesToAdd.add(vf);
        }

        FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(project);

        // Only the direct children are searched for a project wrapper. With groups enabled, the
        // first wrapper found is added as a linked project in place of its folder. With folder
        // references, the folder goes through addFile like any other.
        for (VirtualFile vf : filesToAdd) {
          VirtualFile projectWrapper = null;
          for (VirtualFile child: vf.getChildren()) {
            AppleFileType fileType = AppleFileTypeManager.getInstance().findFileTypeByFilename(child.getName());
            if (fileType != null && fileType.isProjectWrapper()) {
              projectWrapper = child;
              break;
            }
          }
          if (projectWrapper != null && createGroups) {
            OCAddLinkedProjectAction.addLinkedProjects(Arrays.asList(projectWrapper), projectFile, project);
          } else {
            addFile(project, vf, group, chosenResult.getChosenTargets(), cache, createGroups);
          }
        }
      }
    }.execute();
  }

  /**
   * The visitor's value is the group that new entries go into. It starts at parentGroup and
   * changes to each folder's new group for that folder's children, so the project groups mirror
   * the folder tree.
   */
  private static void addFile(@NotNull final Project project,
                              @NotNull final VirtualFile file,
                              @NotNull final PBXGroup parentGroup,
                              @NotNull final PBXTarget[] targets,
                              @NotNull final FileSymbolTablesCache tablesCache,
                              final boolean createGroups) {
    // One manipulator is used for the whole walk; its pending notifications are sent in the
    // finally block even if the walk throws.
    final PBXProjectFileManipulator manipulator = parentGroup.getFile().getManipulator(false);
    final VirtualFileVisitor<PBXGroup> visitor = new VirtualFileVisitor<PBXGroup>() {
      {
        setValueForChildren(parentGroup);
      }

      public boolean visitFile(@NotNull VirtualFile childFile) {
        // Returning false for an ignored file also skips everything under it.
        if (FileTypeManager.getInstance().isFileIgnored(childFile)) return false;

        final PBXGroup currentgroup = getCurrentValue();
        final PBXProjectFileManipulator.AddResult result = manipulator.addFile(childFile.getPath(), targets, currentgroup, createGroups);
        final PBXReference resultFile = result.getReference();
        // A plain group gets the children of this folder. Any other reference, such as an
        // XCVersionGroup or a file, leaves the current group unchanged.
        final boolean dir = resultFile instanceof PBXGroup && !(resultFile instanceof XCVersionGroup);
        if (dir) {
          final PBXGroup resultGroup = (PBXGroup)resultFile;
          setValueForChildren(resultGroup);
        }
        
        // Only non-directories are put into the symbol table cache. Library files also have their
        // location registered under LIBRARY_SEARCH_PATHS.
        if (!childFile.isDirectory()) {
          tablesCache.addFileToCache(childFile);
          final AppleFileType type = result.getFileType();
          if (type != null && type.isLibrary()) {
            OCRegisterHeaderPathFix.registerSearchPath(project, "LIBRARY_SEARCH_PATHS", childFile);
          }
        }
        // When the manipulator has already handled the children, as with a folder reference, the
        // walk does not descend further.
        return !result.areChildrenProcessed();
      }
    };

    try {
      VfsUtilCore.visitChildrenRecursively(file, visitor);
    }
    finally {
      manipulator.firePendingNotifications();
    }
  }

  private static class MyDialog extends ChooseGroupAndTargetsDialog {
    private JCheckBox copyFilesCheckBox;
    private JRadioButton createGroupsRadio;
    private JRadioButton folderReferencesRadio;

    public MyDialog(final PBXProjectFile projectFile, final PsiDirectory currentDir, final PBXGroup parentGroup, final boolean canCopyAndCreateGroups, final boolean canReference, final int filesToCopy) {
      super(projectFile, "Add Files", currentDir, parentGroup, false, null);

      copyFilesCheckBox = new JCheckBox("Copy file" + (filesToCopy > 1 ? "s" : "") + " to the destination group's folder");
      // Starts checked only if referencing is allowed and the stored choice isn't FALSE. It is
      // clickable only when some file lies outside the base dir.
      copyFilesCheckBox.setSelected(canReference && (getProject().getUserData(copyFilesKey) != Boolean.FALSE));
      copyFilesCheckBox.setEnabled(canCopyAndCreateGroups);
      copyFilesCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(final ItemEvent e) {
          // Each toggle is saved at once, so the next dialog in this project starts from it.
          getProject().putUserData(copyFilesKey, copyFilesCheckBox.isSelected());
        }
      });
      final ButtonGroup createReferencesGroup = new ButtonGroup();
      // The two radios share a button group, so exactly one stays selected. Only the groups radio
      // has a listener; deselecting it fires an event too, so both outcomes are stored.
      final boolean createGroups = getProject().getUserData(createGroupsKey) != Boolean.FALSE;
      createGroupsRadio = new JRadioButton("Create groups for folders", createGroups);
      folderReferencesRadio = new JRadioButton("Create folder references for folders", !createGroups);

      createReferencesGroup.add(createGroupsRadio);
      createReferencesGroup.add(folderReferencesRadio);

      createGroupsRadio.addItemListener(new ItemListener() {
        public void itemStateChanged(final ItemEvent e) {
          getProject().putUserData(createGroupsKey, createGroupsRadio.isSelected());
        }
      });
      // init() runs after the controls are created, because fillControls reads these fields.
      init();
    }

    @Override
    protected void fillControls(FormBuilder builder) {
      super.fillControls(builder);
      builder.addSeparator();
      // The copy option and the folder radios are added below the base dialog's controls, after a
      // separator.
      builder.addLabeledComponent("Destination", copyFilesCheckBox, 0);
      builder.addLabeledComponent("Folders", createGroupsRadio);
      builder.addLabeledComponent("", folderReferencesRadio);
    }

    public boolean isCopyFiles() {
      return copyFilesCheckBox.isSelected();
    }

    public boolean isCreateGroups() {
      return createGroupsRadio.isSelected();
    }
  }
}
