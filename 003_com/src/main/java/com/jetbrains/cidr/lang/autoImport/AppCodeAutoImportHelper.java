/*
 * Works out how a header can be imported inside Xcode projects, and offers to register header
 * search paths when a header lives in a different root project. The import-spelling search hands
 * each candidate ImportSpecification to a processor. It checks framework membership first, then
 * the compiler's header search roots, then the cross-project case, and stops as soon as a
 * processor call returns false. The cross-project check is shared by the spelling search and the
 * search-path registration, which runs the register fix at once or postpones it through
 * invokeLater when write access is held. The pending-fix set is the only mutable state.
 */
package com.jetbrains.cidr.lang.autoImport;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;
import com.jetbrains.cidr.lang.OCIncludeHelpers;
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil;
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache;
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration;
import com.jetbrains.cidr.lang.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.lang.workspace.headerRoots.CustomHeadersRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeaderMapRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;
import com.jetbrains.cidr.lang.workspace.headerRoots.IncludedHeadersRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import com.jetbrains.cidr.xcode.frameworks.ProjectHeadersRoot;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeAutoImportHelper implements OCAutoImportHelper {
  /**
   * Keys (configuration unique id followed by file path) of register fixes queued through
   * invokeLater and not yet run. Each key is added when its fix is queued and removed after the
   * fix runs, so the same configuration and file are not queued twice meanwhile.
   */
  @NotNull private final Set<String> myPendingHeaderPathFixes = new HashSet<>();

  @Override
  public boolean supports(@NotNull OCResolveRootAndConfiguration rootAndConfiguration) {
    final OCResolveConfiguration configuration = rootAndConfiguration.getConfiguration();

    // All three must hold: a configuration exists, Xcode metadata knows a build configuration for
    // it, and the registry flag is on (it defaults to true when unset).
    return configuration != null
           && XcodeMetaData.getInstance(configuration).getBuildConfigurationFor(configuration) != null
           && Registry.is("appcode.auto.import.extensions", true);
  }

  @Override
  public boolean processPathSpecificationToInclude(@NotNull Project project,
                                                   @Nullable VirtualFile targetFile, @NotNull VirtualFile fileToImport,
                                                   @NotNull OCResolveRootAndConfiguration rootAndConfig,
                                                   @NotNull Processor<ImportSpecification> processor) {
    // Returning true means nothing was offered but the caller may continue. Only header file names
    // get spellings here.
    if (!OCFileTypeHelpers.isHeaderFile(fileToImport.getName())) return true;

    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    // Until the Xcode metadata is loaded, no Xcode-specific spelling is offered.
    if (!metaData.isInitialized()) return true;

    AppleFramework framework = metaData.findContainingReferencedFramework(fileToImport);
    if (framework != null) {
      if (framework instanceof RealFramework) {
        // A real framework is imported through its module map main file, e.g. framework Foo with
        // main file Foo.h gives "Foo/Foo.h". Without a main file the header itself is used, e.g.
        // "Foo/Bar.h".
        VirtualFile mainFrameworkFile = ModuleMapUtil.getMainFile(framework);
        if (mainFrameworkFile == null) mainFrameworkFile = fileToImport;
        if (!OCDefaultAutoImportHelper.processImportSpecification(framework.getName() + "/" + mainFrameworkFile.getName(), HeadersSearchPath.Kind.FRAMEWORK, processor)) return false;
      }
      else if (framework instanceof LocalFramework) {
        // targetFile may be null and is passed through as is.
        List<PBXTarget> targets = metaData.getTargetsForFile(targetFile, null); // To check if the framework is added to this target.
        PBXNativeTarget frameworkTarget = ((LocalFramework)framework).getTarget();
        // To check if existing include is resolved in contrast to #include <Framework/header.h>
        final OCIncludeSymbol.IncludePath singleNameIncludePath = new OCIncludeSymbol.IncludePath(fileToImport.getName(), false);

        // The bare header name is offered as a project header when the importing file belongs only
        // to the framework's own target, or when the bare name already resolves from it. Otherwise
        // the framework-qualified "Framework/header.h" form is used.
        if ((targets.size() == 1 && targets.get(0).equals(frameworkTarget)) ||
            OCIncludeHelpers.resolveIncludedFile(rootAndConfig, targetFile, singleNameIncludePath, project) != null) {
          if (!processor.process(new ImportSpecification(fileToImport.getName(), ImportSpecification.Kind.PROJECT_HEADER))) return false;
        } else {
          if (!OCDefaultAutoImportHelper.processImportSpecification(framework.getName() + "/" + fileToImport.getName(), HeadersSearchPath.Kind.FRAMEWORK, processor)) return false;
        }
      }
    }
    else {
      // Targets of the importing file, collected in a set for the membership check below.
      Set<PBXNativeTarget> importerTargets = new HashSet<>(metaData.getTargetsForFile(targetFile, PBXNativeTarget.class));

      // Headers of framework targets that the importing file doesn't belong to are not offered
      for (PBXNativeTarget importerTarget : metaData.getTargetsForFile(fileToImport, PBXNativeTarget.class)) {
        if (importerTarget.isFramework() && !importerTargets.contains(importerTarget)) return false;
      }
    }

    // Throws if the resolve root carries no configuration.
    OCResolveConfiguration configuration = Objects.requireNonNull(rootAndConfig.getConfiguration());
    HeadersSearchRoots searchRoots = configuration
      .getCompilerSettings(rootAndConfig.getKind(), rootAndConfig.getRootFile())
      .getHeadersSearchRoots();

    // Each root kind yields its own spelling, and the order of roots decides the order in which
    // specifications reach the processor.
    for (HeadersSearchRoot searchRoot : searchRoots.getHeaderRoots()) {
      if (searchRoot instanceof HeaderMapRoot) {
        if (!OCDefaultAutoImportHelper.processHeaderMapRoot(project, fileToImport, ((HeaderMapRoot)searchRoot), rootAndConfig, processor)) return false;
      }
      else if (searchRoot instanceof CustomHeadersRoot && ((CustomHeadersRoot)searchRoot).getHeaders().contains(fileToImport)) {
        ImportSpecification spec = new ImportSpecification(fileToImport.getName(),
                                                           searchRoot instanceof ProjectHeadersRoot
                                                           ? ImportSpecification.Kind.PROJECT_HEADER
                                                           : ImportSpecification.Kind.fromHeaderSearchPathKind(searchRoot.getKind()));
        if (!processor.process(spec)) return false;
      }
      else if (searchRoot instanceof IncludedHeadersRoot) {
        VirtualFile rootBase = searchRoot.getVirtualFile();

        // The true flag makes the ancestor check strict. Roots whose directory is missing, or that
        // do not contain the file, are skipped.
        if (rootBase == null || !VfsUtilCore.isAncestor(rootBase, fileToImport, true)) continue;

        boolean recursive = ((IncludedHeadersRoot)searchRoot).isRecursive();
        boolean preferQuotes = ((IncludedHeadersRoot)searchRoot).preferQuotes();
        if (!OCDefaultAutoImportHelper.processIncludedHeadersRoot(fileToImport, rootBase, recursive, searchRoot.getKind(), preferQuotes, processor)) return false;
      }
    }

    // A header from another root project is also offered by bare name as a user header search path
    // spelling, which relies on that path being registered later.
    if (findInOtherProject(metaData, targetFile, fileToImport) != null) {
      if (!processor.process(new ImportSpecification(fileToImport.getName(), ImportSpecification.Kind.USER_HEADER_SEARCH_PATH, true))) return false;
    }

    return true;
  }

  /**
   * @return target project of {@code includedFile} if {@code targetFile} and {@code includedFile} are located in different projects
   */
  @Nullable
  private static PBXProjectFile findInOtherProject(@NotNull XcodeMetaData metaData, @Nullable VirtualFile targetFile, @Nullable VirtualFile includedFile) {
    // Either file may be null. The included file's project is returned only when both projects are
    // found and differ.
    PBXProjectFile currentProject = metaData.findClosestRootProject(targetFile);
    PBXProjectFile includedProject = metaData.findClosestRootProject(includedFile);
    return (currentProject != null && includedProject != null && !currentProject.equals(includedProject)) ?
           includedProject : null;
  }

  @Override
  public void addHeaderSearchPath(@NotNull final Project project, @Nullable VirtualFile targetFile, @NotNull VirtualFile fileToImport) {
    // Without an importing file there is no configuration to add a path to.
    if (targetFile == null) return;

    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    if (!metaData.isInitialized()) return;

    PBXProjectFile linkedProject = findInOtherProject(metaData, targetFile, fileToImport);
    // Nothing is done for same-project imports, or when the header belongs to a workspace
    // framework.
    if ((linkedProject == null) || (metaData.findContainingWorkspaceFramework(fileToImport) != null)) return;

    OCResolveConfiguration configuration = OCFileActiveConfigurationCache.getActiveConfiguration(targetFile, project);
    if (configuration == null) return;
    // The fix asks the user before registering the linked project's header path in the active
    // configuration.
    Runnable run = () -> new OCRegisterHeaderPathFix(configuration, linkedProject, fileToImport).invokeWithQuestion(project);

    Application application = ApplicationManager.getApplication();
    // The fix cannot run while write access is held, so it is deferred.
    if (application.isWriteAccessAllowed()) {
      // Under write access the fix is postponed; each configuration and file is queued only once
      final String fileKey = configuration.getUniqueId() + fileToImport.getPath();
      // add returns false for a key that is already pending, so the duplicate request is dropped.
      if (myPendingHeaderPathFixes.add(fileKey)) {
        application.invokeLater(() -> {
          run.run();
          myPendingHeaderPathFixes.remove(fileKey);
        }, o -> !project.isOpen() || project.isDisposed());
      }
    } else {
      // Outside write access the fix, with its question, runs at once on the calling thread.
      run.run();
    }
  }

  @NotNull
  @Override
  public Iterable<IntentionAction> getAddHeaderSearchPathFixes(@NotNull Project project, @NotNull VirtualFile targetFile, @NotNull String fileNameToImport) {
    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    if (!metaData.isInitialized()) return Collections.emptyList();

    SmartList<IntentionAction> fixes = new SmartList<>();

    // One fix is built per project that holds a file with this name, for each distinct such file.
    for (PBXProjectFile linkedProject : metaData.getAllProjects()) {
      List<VirtualFile> filesToImport = (linkedProject).findFilesByName(fileNameToImport);
      // The HashSet removes duplicate files returned for the same name.
      for (VirtualFile fileToImport : new HashSet<>(filesToImport)) {
        // The active configuration is looked up once per file and passed to the fix as returned.
        fixes.add(new OCRegisterHeaderPathFix(OCFileActiveConfigurationCache.getActiveConfiguration(targetFile, project), linkedProject, fileToImport));
      }
    }

    return fixes;
  }
}
