/*
 * Drives the new-file flow for Xcode projects and Swift packages. It finds the owning PBX project
 * file, then picks a dialog: a directory-based one for Swift packages, an Xcode one otherwise. It
 * fills template properties such as project and organization name and registers the created files
 * in the chosen group and targets. State is shared through myProjectFile, which the init methods
 * set first. createDialog, setProperties and doCreateFiles then read it, and getGroupAndTargets
 * may overwrite it.
 */
package com.jetbrains.cidr.actions.newFile;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.FunctionUtil;
import com.jetbrains.cidr.AppCodeDataKeys;
import com.jetbrains.cidr.lang.actions.newFile.DirectoryBasedCreateFileDialog;
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileActionBase;
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileHelperUtil;
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileProjectModelHandler;
import com.jetbrains.cidr.swiftpm.ui.SwiftPackageDataKeys;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeNewFileProjectModelHandler implements OCNewFileProjectModelHandler {

  /**
   * setProperties writes the same organization name under both keys, so a template may use either
   * spelling.
   */
  @NonNls private static final String ORGANIZATION_NAME_PROPERTY1 = "ORGANIZATIONNAME";
  @NonNls private static final String ORGANIZATION_NAME_PROPERTY2 = "ORGANIZATION_NAME";

  /**
   * Stays null when initFromDataContext succeeds only because the context is a Swift package; the
   * Xcode paths rely on it being set.
   */
  protected @Nullable PBXProjectFile myProjectFile;

  @Override
  public boolean initFromDataContext(@NotNull DataContext dataContext) {
    // Sources are tried in order: an explicit project file, then the Swift package flag (leaving
    // the field null), then the project containing the current PSI file.
    myProjectFile = AppCodeDataKeys.PROJECT_FILE.getData(dataContext);
    if (myProjectFile != null) return true;
    if (Boolean.TRUE.equals(SwiftPackageDataKeys.IS_IN_SWIFT_PACKAGE.getData(dataContext))) return true;
    PsiFile data = CommonDataKeys.PSI_FILE.getData(dataContext);
    return data != null && initFromFile(data);
  }

  @Override
  public boolean initFromFile(@NotNull PsiFile file) {
    myProjectFile = XcodeMetaData.getInstance(file.getProject()).findContainingProject(file.getOriginalFile().getVirtualFile());
    return myProjectFile != null;
  }

  @Override
  public @NotNull String getDefaultClassPrefix() {
    if (myProjectFile == null) {
      return "";
    }
    String classPrefix = myProjectFile.getProjectObject().getClassPrefix();
    // Example: a prefix of " AB " yields "AB<@!selection!@>", while a null or blank prefix yields
    // "".
    return StringUtil.isEmptyOrSpaces(classPrefix) ? "" : classPrefix.trim() + "<@!selection!@>";
  }

  @Override
  public boolean canChangeDir() {
    return true;
  }

  @Override
  public @NotNull DialogWrapper createDialog(@NotNull OCNewFileActionBase.CreateFileDialogBase peer,
                                             @Nullable PsiDirectory selectedDir,
                                             @Nullable DataContext dataContext) {
    boolean isInSwiftPackage = dataContext != null && Boolean.TRUE.equals(SwiftPackageDataKeys.IS_IN_SWIFT_PACKAGE.getData(dataContext));
    // The Swift package check comes before the assertion because only that case may leave
    // myProjectFile null.
    if (isInSwiftPackage) return new DirectoryBasedCreateFileDialog(peer);
    XCLog.LOG.assertTrue(myProjectFile != null, "project file can only be null for SwiftPM files");
    PBXGroup group = dataContext == null ? null : AppCodeDataKeys.CONTEXT_GROUP.getData(dataContext);
    return new XcodeCreateFileDialog(myProjectFile, selectedDir, group, peer);
  }

  /**
   * With the Xcode dialog, returns the user's chosen group and targets. Otherwise it derives them
   * from an existing file: for each containing project, the first reference that has a parent
   * group decides the result. It returns null when the file has no VirtualFile, the metadata is
   * not initialized, or no reference has a parent.
   */
  private @Nullable Pair<PBXGroup, List<PBXTarget>> getGroupAndTargets(@Nullable DialogWrapper dialog, @Nullable PsiFile file) {
    if (dialog instanceof XcodeCreateFileDialog) {
      XcodeCreateFileDialog xcodeDialog = (XcodeCreateFileDialog) dialog;
      return Pair.create(xcodeDialog.getSelectedGroup(), xcodeDialog.getSelectedTargets());
    }
    if (file != null) {
      VirtualFile vFile = file.getVirtualFile();
      if (vFile == null) return null;

      XcodeMetaData xcodeMetaData = XcodeMetaData.getInstance(file.getProject());
      if (!xcodeMetaData.isInitialized()) return null;
      for (PBXProjectFile projectFile : xcodeMetaData.findAllContainingProjects(vFile)) {
        List<PBXReference> refs = projectFile.findReferences(vFile);
        List<PBXTarget> targets = projectFile.getTargetsForFile(vFile, null, true);

        // Reassigned before the references are checked, so after the loop the field points at the
        // project where the group was found, or at the last project examined.
        myProjectFile = projectFile;

        for (PBXReference ref : refs) {
          final PBXGroup parent = ref.getParent();
          if (parent != null) {
            return Pair.create(parent, targets);
          }
        }
      }
    }
    return null;
  }

  @Override
  public void setProperties(@Nullable DialogWrapper dialog, Properties properties, @Nullable PsiFile file, Project project) {
    final Pair<PBXGroup, List<PBXTarget>> groupAndTargets = getGroupAndTargets(dialog, file);
    if (groupAndTargets == null) return;
    final PBXGroup group = groupAndTargets.first;
    final List<PBXTarget> targets = groupAndTargets.second;

    // The project file comes from the group, or from the first target when there is no group; if
    // both are missing, the IDE project name is used below.
    PBXProjectFile pbxProjectFile = group == null ? null : group.getFile();
    if (pbxProjectFile == null && !targets.isEmpty()) {
      //noinspection DataFlowIssue
      pbxProjectFile = targets.get(0).getFile();
    }

    String projectName = pbxProjectFile != null ? pbxProjectFile.getName() : project.getName();
    OCNewFileHelperUtil.fillCommonTemplateProperties(properties, projectName);

    // Organization properties are set only when a PBX project file was found and it reports a
    // non-null name.
    String organizationName = pbxProjectFile != null ? pbxProjectFile.getProjectObject().getOrganizationName() : null;
    if (organizationName != null) {
      properties.setProperty(ORGANIZATION_NAME_PROPERTY1, organizationName);
      properties.setProperty(ORGANIZATION_NAME_PROPERTY2, organizationName);
    }
  }

  @Override
  public void doCreateFiles(@NotNull Project project,
                            @NotNull PsiDirectory directory,
                            String @NotNull [] fileNames,
                            PsiFile @NotNull [] resultElements,
                            @Nullable DialogWrapper dialog,
                            @Nullable PsiFile file) {
    // Swift package files are created in the directory only; the callback returns null and touches
    // no Xcode project model.
    if (dialog instanceof DirectoryBasedCreateFileDialog) {
      OCNewFileHelperUtil.addCreatedFiles(directory, fileNames, resultElements, project,  FunctionUtil.nullConstant());
      return;
    }

    XCLog.LOG.assertTrue(myProjectFile != null, "project file can only be null for SwiftPM files");
    final Pair<PBXGroup, List<PBXTarget>> groupAndTargets = getGroupAndTargets(dialog, file);
    if (groupAndTargets == null) return;
    final PBXGroup group = groupAndTargets.first;
    final List<PBXTarget> targets = groupAndTargets.second;

    // Uses myProjectFile as it stands after getGroupAndTargets, which may have replaced it with
    // the project holding the context file.
    PBXProjectFileManipulator manipulator = myProjectFile.getManipulator(false);

    try {
      OCNewFileHelperUtil.addCreatedFiles(directory,
                      fileNames,
                      resultElements,
                      project, vFile -> {
                        // Each created file is added to the same group with every selected target.
                        manipulator.addFile(vFile.getPath(), targets.toArray(PBXTarget.EMPTY_ARRAY), group, false);
                        return null;
                      });
    }
    finally {
      // Runs even if adding a file throws, so changes already made still fire their notifications.
      manipulator.firePendingNotifications();
    }
  }
}
