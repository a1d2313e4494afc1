/*
 * Offers a quick fix that adds a folder to a header search path build setting, written as
 * "${PROJECT_DIR}/" followed by the folder's path relative to the directory holding the Xcode
 * project file. The path is computed once, in a constructor. A null path makes the fix unavailable
 * and turns every way of applying it into a no-op. Applying always goes through doAddSetting:
 * directly from invoke, which then restarts highlighting; after a yes/no dialog in
 * invokeWithQuestion; or from the static registerSearchPath. doAddSetting opens its own write
 * action, because startInWriteAction returns false.
 */
package com.jetbrains.cidr.lang.quickfixes;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCRegisterHeaderPathFix extends OCQuickFix {
  /**
   * Setting name used in the fix text, the family name and the confirmation dialog, and the
   * setting that the project-based constructor writes.
   */
  @NlsSafe
  private static final String DEFAULT_OPTION = "USER_HEADER_SEARCH_PATHS";
  /**
   * Null when getPathToAdd found nothing to add; isAvailable, invokeWithQuestion and doAddSetting
   * all check it.
   */
  @NlsSafe private final String myPathToAdd;
  @NlsSafe private final String myPathSetting;

  /**
   * Passes no preferred configuration and no pending file, so getPathToAdd picks a configuration
   * itself and never skips because of an existing search path.
   */
  public OCRegisterHeaderPathFix(@NotNull VirtualFile folderToAdd, @NotNull Project project, @NotNull String optionToSet) {
    myPathToAdd = getPathToAdd(null, folderToAdd, null, project);
    myPathSetting = optionToSet;
  }

  /**
   * Adds the linked project's base directory to USER_HEADER_SEARCH_PATHS. The path stays null when
   * filePendingInsertion already lies under one of the configuration's header search paths.
   */
  public OCRegisterHeaderPathFix(@Nullable OCResolveConfiguration preferredResolveConfiguration, @NotNull PBXProjectFile linkedProject, @Nullable VirtualFile filePendingInsertion) {
    myPathToAdd = getPathToAdd(preferredResolveConfiguration, linkedProject.getBaseDir(), filePendingInsertion, linkedProject.getProject());
    myPathSetting = DEFAULT_OPTION;
  }

  @Override
  protected String getTextInternal() {
    return AppCodeBundle.message("intention.name.add.to", myPathToAdd, DEFAULT_OPTION);
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return AppCodeBundle.message("quickfixes.modify.0", DEFAULT_OPTION);
  }

  @Override
  public boolean isAvailable() {
    return myPathToAdd != null;
  }

  /**
   * Works on the file's own project rather than the project parameter; the restart makes
   * highlighting pick up the new search path.
   */
  protected void invoke(PsiFile file, @NotNull Project project) {
    doAddSetting(file.getProject());
    DaemonCodeAnalyzer.getInstance(file.getProject()).restart(file);
  }

  /**
   * Returning false lets invokeWithQuestion show its modal dialog outside a write action;
   * doAddSetting takes the write lock itself.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @NlsSafe
  private static String getPathToAdd(@Nullable OCResolveConfiguration preferredResolveConfiguration,
                                     @NotNull VirtualFile folderToAdd,
                                     @Nullable VirtualFile filePendingInsertion,
                                     @NotNull Project project) {
    // Without a preferred configuration, falls back to the preselected or most suitable one among
    // all workspace configurations.
    if (preferredResolveConfiguration == null) {
      List<OCResolveConfiguration> resolveConfigurations = OCWorkspace.getInstance(project).getConfigurations();
      preferredResolveConfiguration = OCResolveConfigurations.findPreselectedOrSuitableConfiguration(project, resolveConfigurations).first;
    }

    final XcodeMetaData xcodeMetaData = XcodeMetaData.getInstance(project);
    final XCBuildConfiguration buildConfiguration = xcodeMetaData.getBuildConfigurationFor(preferredResolveConfiguration);
    // With no Xcode build configuration behind the resolve configuration there is nowhere to
    // write, so the fix becomes unavailable.
    if (buildConfiguration == null) return null;

    for (HeadersSearchPath headersSearchPath : xcodeMetaData.getConfigurationHeaderSearchPaths(preferredResolveConfiguration)) {
      // If the file about to be referenced already lies under one of the configuration's search
      // paths, nothing needs adding and null is returned.
      if (filePendingInsertion != null && headersSearchPath.isAncestorOf(filePendingInsertion, true)) {
        // No need to insert setting
        return null;
      }
    }

    PBXProjectFile linkedProject = buildConfiguration.getFile();
    VirtualFile xcodeProjFile = linkedProject.getXcodeProjFile();
    VirtualFile basePBXProjFolder = xcodeProjFile.getParent();

    // Example: project file /w/App/App.xcodeproj, so the base folder is /w/App; folder
    // /w/App/Lib/include yields "Lib/include" and the result "${PROJECT_DIR}/Lib/include". If no
    // relative path exists, null is returned.
    String relativePath = VfsUtilCore.findRelativePath(basePBXProjFolder, folderToAdd, '/');
    if (relativePath == null) return null;
    return "${PROJECT_DIR}/" + relativePath;
  }

  @Override
  public void invokeWithQuestion(Project project) {
    if (myPathToAdd == null) return;

    int response = MessageDialogBuilder.yesNo(
      AppCodeBundle.message("quickfixes.modify.search.paths"),
      AppCodeBundle.message("do.you.want.to.add.0.to.1", myPathToAdd, DEFAULT_OPTION))
      .show();
    // Any answer other than Yes, including closing the dialog, leaves the settings untouched.
    if (response != Messages.YES) return;
    doAddSetting(project);
  }

  private void doAddSetting(Project project) {
    if (myPathToAdd == null) return;
    // The write action covers every build configuration of the selected configuration's target,
    // not only the selected one. Each callback returns true so that processing continues through
    // the whole list.
    ApplicationManager.getApplication().runWriteAction(() -> {
      BuildConfiguration buildConfiguration = BuildConfigurationManager.getInstance(project).getSelectedConfiguration();
      if (buildConfiguration != null) {
        ContainerUtil.process(
          buildConfiguration.getTarget().getBuildConfigurations(),
          configuration -> {
            // Reads the raw, unresolved setting, appends the path and writes the whole setting
            // back to that configuration.
            BuildSetting headerSearchPaths = XCBuildSettings.getRawBuildSettings(configuration).getBuildSetting(myPathSetting);
            headerSearchPaths.appendUnresolvedPathList(myPathToAdd, true);
            configuration.setBuildSetting(headerSearchPaths);
            return true;
          });
      }
    });
  }

  /**
   * Registers the given file's parent directory under the given setting name, without a dialog and
   * without restarting highlighting.
   */
  public static void registerSearchPath(Project project, String movePathFix, @NotNull VirtualFile file) {
    OCRegisterHeaderPathFix pathFix = new OCRegisterHeaderPathFix(file.getParent(), project, movePathFix);
    pathFix.doAddSetting(project);
  }
}
