/*
 * Works out how a file should be written in an include or import directive when the build
 * configuration is an Xcode one, and offers fixes that register header search paths.
 * getPathSpecificationToInclude tries the following in turn and returns a quoted or
 * angle-bracketed path from the first that matches, or null if none does: referenced frameworks,
 * then project membership, configured header search paths, a different root project, and finally
 * SDK and framework roots. findInOtherProject is shared by that method and addHeaderSearchPath to
 * tell when the imported file lies under a different root project than the target.
 * getAddHeaderSearchPathFixes builds one fix per distinct matching file in every project.
 */
package com.jetbrains.objc.autoImport;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashSet;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import com.jetbrains.cidr.xcode.frameworks.SdkAndFrameworksRoot;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.OCFileTypeHelpers;
import com.jetbrains.objc.OCIncludeHelpers;
import com.jetbrains.objc.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.objc.symbols.OCIncludeSymbol;
import com.jetbrains.objc.workspace.OCResolveRootAndConfiguration;
import com.jetbrains.objc.workspace.OCWorkspaceManager;
import com.jetbrains.objc.workspace.headerRoots.AppleFramework;
import com.jetbrains.objc.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.objc.workspace.headerRoots.RealFramework;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeAutoImportHelper implements OCAutoImportHelper {
  @Override
  public boolean supports(@NotNull OCResolveRootAndConfiguration rootAndConfiguration) {
    // getPathSpecificationToInclude casts the configuration to XCBuildConfiguration when the file
    // is outside the project, and this check is what makes that cast hold.
    return rootAndConfiguration.getConfiguration() instanceof XCBuildConfiguration;
  }

  @Override
  @Nullable
  public String getPathSpecificationToInclude(@NotNull Project project, @Nullable VirtualFile targetFile, @NotNull VirtualFile fileToImport, @NotNull OCResolveRootAndConfiguration rootAndConfiguration) {
    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    AppleFramework containingReferencedFramework = metaData.findContainingReferencedFramework(fileToImport);
    boolean isHeader = OCFileTypeHelpers.isHeaderFile(fileToImport.getName());
    // Files with no extension are accepted alongside headers, so a name like foo.c yields null
    // unless isHeaderFile accepts it.
    final boolean couldBeSourceFile = fileToImport.getExtension() == null;
    if (!isHeader && !couldBeSourceFile) return null;

    if (containingReferencedFramework != null) {
      if (containingReferencedFramework instanceof RealFramework) {
        VirtualFile mainFile = containingReferencedFramework.getMainFile();
        // Falls back to the imported file itself when the framework has no main file, so Foo.h
        // inside framework Bar gives <Bar/Foo.h>.
        if (mainFile == null) {
          mainFile = fileToImport;
        }
        return "<" + containingReferencedFramework.getName() + "/" + mainFile.getName() + ">";
      }
      else if (containingReferencedFramework instanceof LocalFramework) {
        List<PBXTarget> containingTargets = metaData.getTargetsForFile(targetFile, null);

        PBXNativeTarget targetInFramework = ((LocalFramework)containingReferencedFramework).getTarget();
        String name = fileToImport.getName();
        OCIncludeSymbol.IncludePath path = new OCIncludeSymbol.IncludePath(name, false);

        // Since && binds tighter than ||, the quoted bare name is chosen when the target file
        // belongs to exactly one target that is the framework's own target, or when the bare name
        // already resolves from the target file; otherwise the framework-qualified angle form is
        // used.
        if (containingTargets.size() == 1 && containingTargets.get(0).equals(targetInFramework) ||
            OCIncludeHelpers.resolveIncludedFile(rootAndConfiguration, targetFile, path, project) != null) {
          return "\"" + name + "\"";
        }
        return "<" + containingReferencedFramework.getName() + "/" + name + ">";
      }
    }
    else {
      // Outside referenced frameworks, returns null when the imported file belongs to a framework
      // target that the target file is not part of.
      Set<PBXNativeTarget> targets = new HashSet<PBXNativeTarget>(metaData.getTargetsForFile(targetFile, PBXNativeTarget.class));
      for (PBXNativeTarget target : metaData.getTargetsForFile(fileToImport, PBXNativeTarget.class)) {
        if (target.isFramework() && !targets.contains(target)) return null;
      }
    }
    String name = fileToImport.getName();
    String path = fileToImport.getPath();
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // in tests, the part of the name from "__" up to the ".h" extension is dropped
      int graveIndex = name.indexOf("__");
      if (graveIndex != -1) {
        // Example: Foo__2.h has "__" at index 3 and ".h" at index 6, giving "Foo" plus ".h", so
        // the result is "Foo.h" in quotes.
        return "\"" + name.substring(0, graveIndex) + name.substring(name.indexOf(".h")) + "\"";
      }
      else {
        return "\"" + name + "\"";
      }
    }
    else {
      boolean inProject = OCWorkspaceManager.getWorkspace(project).isInProject(fileToImport);
      if (inProject) {
        return "\"" + name + "\"";
      } else {
        XCBuildConfiguration configuration = (XCBuildConfiguration)rootAndConfiguration.getConfiguration();
        if (configuration != null) {
          for (HeadersSearchPath searchPath : configuration.getAllHeaderSearchPaths()) {
            String searchPathPath = searchPath.getPath();
            // A cheap string prefix test that skips search paths before the ancestor check.
            if (!path.startsWith(searchPathPath)) continue;
            File file = new File(fileToImport.getPath());
            // The strict flag means the search path directory itself does not count as an
            // ancestor; only files below it match.
            if (VfsUtilCore.isAncestor(searchPath.getFile(), file, true)) {
              String text;
              // A recursive search path finds the file by its name alone, while a non-recursive
              // one needs the relative path, e.g. search path /x/include and file
              // /x/include/sub/a.h give sub/a.h.
              if (searchPath.isRecursive()) text = name;
              else {
                text = path.substring(searchPathPath.length());
                if (text.startsWith("/")) text = text.substring(1);
              }
              // User-header search paths produce quotes; all other search paths produce angle
              // brackets.
              return searchPath.isUserHeader() ? "\"" + text + "\"" : "<" + text + ">";
            }
          }
        }
        // A file owned by a different root project than the target file is imported by its quoted
        // bare name.
        if (findInOtherProject(project, targetFile, fileToImport) != null) return "\"" + name + "\"";

        for (PsiFileSystemItem r : rootAndConfiguration.getLibraryHeadersRoots().getRoots()) {
          if (r instanceof SdkAndFrameworksRoot) {
            SdkAndFrameworksRoot root = (SdkAndFrameworksRoot)r;
            VirtualFile toCheck = fileToImport;
            String attempt = toCheck.getName();
            // Walks up the parents, prepending each directory name, until the root resolves the
            // attempt back to this same file. For example, .../include/sys/types.h tries types.h,
            // then sys/types.h, which would give <sys/types.h>. The loop stops after the
            // file-system root is reached.
            while (true) {
              VirtualFile virtualFile = root.resolveHeader(attempt);
              if (virtualFile != null && fileToImport.equals(virtualFile)) return "<" + attempt + ">";
              toCheck = toCheck.getParent();
              if (toCheck == null) break;
              attempt = toCheck.getName() + "/" + attempt;
            }
          }
        }
        return null;
      }
    }
  }

  @Nullable
  private static PBXProjectFile findInOtherProject(@NotNull Project project, @Nullable VirtualFile targetFile, @Nullable VirtualFile fileToImport) {
    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    PBXProjectFile closestRootProject = metaData.findClosestRootProject(targetFile);
    PBXProjectFile importedFileProject = metaData.findClosestRootProject(fileToImport);
    // Returns the imported file's project only when both root projects are found and they differ;
    // otherwise returns null.
    return closestRootProject == null || importedFileProject == null || closestRootProject.equals(importedFileProject)
           ? null
           : importedFileProject;
  }

  @Override
  public void addHeaderSearchPath(@NotNull Project project, @Nullable VirtualFile targetFile, @NotNull VirtualFile fileToImport) {
    PBXProjectFile projectFile = findInOtherProject(project, targetFile, fileToImport);
    // Acts only for files from another root project that do not sit inside a workspace framework,
    // and runs the fix through invokeWithQuestion.
    if (projectFile != null && XcodeMetaData.getInstance(project).findContainingWorkspaceFramework(fileToImport) == null) {
      new OCRegisterHeaderPathFix(targetFile, projectFile, fileToImport).invokeWithQuestion(project);
    }
  }

  @NotNull
  @Override
  public Iterable<IntentionAction> getAddHeaderSearchPathFixes(@NotNull Project project,
                                                               @NotNull VirtualFile targetFile,
                                                               @NotNull String fileNameToImport) {
    SmartList<IntentionAction> res = new SmartList<IntentionAction>();
    for (PBXProjectFile projectFile : XcodeMetaData.getInstance(project).getAllProjects()) {
      // The set collapses duplicates returned by findFilesByName, so each project adds one fix per
      // distinct file.
      Set<VirtualFile> fileSet = ContainerUtil.newTroveSet(projectFile.findFilesByName(fileNameToImport));
      for (VirtualFile f : fileSet) {
        res.add(new OCRegisterHeaderPathFix(targetFile, projectFile, f));
      }
    }
    return res;
  }
}
