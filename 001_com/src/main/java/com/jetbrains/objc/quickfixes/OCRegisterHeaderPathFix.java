/*
 * Quick fix that adds a directory to an Xcode header search-path build setting so an include can
 * resolve. The constructor works out the path once, from a build configuration chosen by the
 * context file or the workspace default. It leaves the path null when the included file is already
 * covered, and every entry point checks for that null. Applying runs its own write action, and
 * invoke then restarts code analysis on the file.
 */
package com.jetbrains.objc.quickfixes;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.objc.preprocessor.OCInclusionContextUtil;
import com.jetbrains.objc.workspace.OCWorkspaceManager;
import com.jetbrains.objc.workspace.headerRoots.HeadersSearchPath;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCRegisterHeaderPathFix extends OCQuickFix {
  private static final String HEADER_SEARCH_PATHS_SETTING = "USER_HEADER_SEARCH_PATHS";
  /**
   * Text to append, of the form ${PROJECT_DIR}/<relative path>; null means there is nothing to add
   * and the fix is not offered.
   */
  String searchPath;
  String settingName;

  public OCRegisterHeaderPathFix(final @Nullable VirtualFile contextFile, @NotNull PBXProjectFile linkedProject, @Nullable VirtualFile includedFile) {
    this(contextFile, linkedProject.getBaseDir(), includedFile, linkedProject.getProject(), HEADER_SEARCH_PATHS_SETTING);
  }

  public OCRegisterHeaderPathFix(final @Nullable VirtualFile contextFile,
                                 final VirtualFile baseDir,
                                 @Nullable VirtualFile includedFile,
                                 Project project,
                                 final String settingName) {
    // With a context file, the configuration active for that file is used. Otherwise one is
    // preselected from all workspace configurations. Either result is cast to
    // XCBuildConfiguration.
    if (contextFile != null) {
      this.searchPath = computeHeaderPath((XCBuildConfiguration) OCInclusionContextUtil.getActiveConfiguration(contextFile, project), baseDir, includedFile);
    }
    else {
      this.searchPath = computeHeaderPath((XCBuildConfiguration) OCInclusionContextUtil.computePreselectedConfiguration(project, OCWorkspaceManager.getWorkspace(project).getConfigurations()), baseDir, includedFile);
    }
    this.settingName = settingName;
  }

  @Override
  protected String getTextInternal() {
    return "Add " + searchPath + " to " + HEADER_SEARCH_PATHS_SETTING;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Modify " + HEADER_SEARCH_PATHS_SETTING;
  }

  @Override
  protected boolean isAvailable() {
    return searchPath != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    applyToProject(file.getProject());
    // Restarting analysis makes the file's includes get checked again against the changed search
    // paths.
    DaemonCodeAnalyzer.getInstance(file.getProject()).restart(file);
  }

  @Override
  public boolean startInWriteAction() {
    // applyToProject opens its own write action, so invoke must not already run inside one.
    return false;
  }

  @Nullable
  private static String computeHeaderPath(@Nullable XCBuildConfiguration activeConfiguration, VirtualFile baseDir, @Nullable VirtualFile includedFile) {
    if (activeConfiguration == null) {
      return null;
    }

    // No path is needed when the file's directory equals a listed search path, or a recursive
    // search path is a strict ancestor of the file. For example, recursive /p/inc and file
    // /p/inc/a/b.h give null. A null includedFile skips this check.
    for (HeadersSearchPath headerPath : activeConfiguration.getAllHeaderSearchPaths()) {
      //noinspection ConstantConditions
      if (includedFile != null && (FileUtil
        .pathsEqual(headerPath.getFile().getPath(), includedFile.getParent().getPath()) || (headerPath.isRecursive() && FileUtil.isAncestor(
        headerPath.getFile(), new File(includedFile.getPath()), true)))) {
        return null;
      }
    }

    StringBuilder builder = new StringBuilder();
    builder.append("${PROJECT_DIR}/");

    // Relative path between the configuration's Xcode project file and baseDir, with '/'
    // separators; if VfsUtil finds none, no path is built.
    final String path = VfsUtil.getPath(activeConfiguration.getFile().getXcodeProjFile(), baseDir, '/');
    if (path == null) {
      return null;
    }
    builder.append(path);

    return builder.toString();
  }

  public void invokeWithQuestion(Project project) {
    if (searchPath == null) {
      return;
    }
    final int resultYesNo =
      Messages.showYesNoDialog("Do you want to " + StringUtil.decapitalize(getTextInternal()) + "?", "Modify Search Paths", Messages.getQuestionIcon());
    // Only answer 0, the Yes button, goes on; any other answer leaves the project unchanged.
    if (resultYesNo != 0) {
      return;
    }
    applyToProject(project);
  }

  private void applyToProject(final Project project) {
    if (searchPath == null) {
      return;
    }
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        final BuildConfiguration activeConfiguration = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
        if (activeConfiguration != null) {
          // The processor always returns true, so every build configuration of the active target
          // gets the path, not only the active one.
          ContainerUtil.process(activeConfiguration.getTarget().getBuildConfigurations(), new Processor<XCBuildConfiguration>() {
            @Override
            public boolean process(XCBuildConfiguration configuration) {
              final BuildSetting setting = configuration.getBuildSetting(settingName);
              setting.appendUnresolvedPathList(searchPath, true);
              configuration.setBuildSetting(setting);
              return true;
            }
          });
        }
      }
    });
  }

  public static void registerSearchPath(Project project, final String settingName, @NotNull VirtualFile includedFile) {
    // The null context file selects the preselected workspace configuration, and the included
    // file's parent becomes baseDir. The null includedFile skips the already-covered check.
    new OCRegisterHeaderPathFix(null, includedFile.getParent(), null, project, settingName).applyToProject(project);
  }
}
