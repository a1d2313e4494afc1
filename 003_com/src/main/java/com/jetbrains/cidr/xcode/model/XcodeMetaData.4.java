package com.jetbrains.cidr.xcode.model;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.psi.util.CachedValue;
import com.intellij.util.SlowOperations;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FileCollectionFactory;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrNotifications;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;
import com.jetbrains.cidr.fileTypes.XcodeProjFileType;
import com.jetbrains.cidr.fileTypes.XcodeWorkspaceFileType;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.project.CidrRootConfiguration;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.swiftpm.project.XcodeEmbeddedSwiftPackagesProject;
import com.jetbrains.cidr.swiftpm.project.XcodeSwiftPackageTargetDependenciesTracker;
import com.jetbrains.cidr.xcode.XcodeBase;
import com.jetbrains.cidr.xcode.XcodeBuildService;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.coverage.gnu.trove.THashSet;

@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = {@Storage("xcode.xml")})
public final class XcodeMetaData extends CidrWorkspace
  implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {
  @NotNull
  private final XcodeProjectTrackers myXcodeTrackers;

  @Nullable
  private volatile VirtualFilePointer myProjectOrWorkspaceFile;
  @Nullable
  private volatile VirtualFile myLastKnownProjectOrWorkspaceFile;
  @NotNull
  private volatile WorkspaceState myWorkspaceState = WorkspaceState.empty();

  private final Map<VirtualFile, XCLoadable> myParsedProjectFiles = new HashMap<>();

  private final CachedValue<String> myOverriddenIndexConfigurationName;
  private Boolean myCocoaPodsProjectExcluded;
  private Boolean myBuckOutExcluded;

  private final XcodeSwiftPackageTargetDependenciesTracker mySwiftPackageDependenciesTracker =
    new XcodeSwiftPackageTargetDependenciesTracker(myProject);

  private void loadWorkspaceAndProjects(@NotNull List<XCLoadable> toReload,
                                       @NotNull ProjectFilesChanges changes,
                                       boolean updateRoots,
                                        boolean shouldCheckValidity) {
    OCLog.LOG.debug("loadWorkspaceAndProjects");

    // The new state is published before trackers are notified, so listeners reacting to
    // workspaceChanged see the reloaded projects.
    myWorkspaceState = doLoadWorkspaceAndProjects(toReload, changes);
    myXcodeTrackers.workspaceChanged(
      new XcodeProjectEventImpl(false, false, false, false, changes.areBuildSettingsChanged(), true));

    // Reference caches of every parsed project are dropped after a reload, because they may point
    // into projects that were just replaced. The map is guarded by its own monitor.
    synchronized (myParsedProjectFiles) {
      for (XCLoadable each : myParsedProjectFiles.values()) {
        if (each instanceof PBXProjectFile) {
          ((PBXProjectFile)each).resetReferencesCache();
        }
      }
    }

    // The IDE project name follows the root file, e.g. "App.xcworkspace" becomes "App", unless an
    // update veto is registered for the project.
    if (!XcodeProjectNameUpdateVeto.Companion.isUpdateVetoed(myProject)) {
      VirtualFile projectFile = getProjectOrWorkspaceFile();
      if (projectFile != null) {
        ((ProjectEx)myProject).setProjectName(projectFile.getNameWithoutExtension());
      }
    }

    if (updateRoots) {
      OCLog.LOG.debug("Updating roots");

      // Root edits are merged into one configuration change. A single Buck root replaces the
      // content root; otherwise content roots are recomputed as usual.
      CidrRootConfiguration.getInstance(myProject).mergeConfigurationChangesDuring(() -> {
        updatePodsLibraryRoot();
        @Nullable VirtualFile newContentRoot = updateBuckRoot();
        final boolean newContentRootIsntNull = newContentRoot != null;
        OCLog.LOG.trace("New content root isn't null: " + newContentRootIsntNull);
        if (newContentRootIsntNull) {
          changeContentRoot(newContentRoot);
        }
        else {
          updateContentRoots();
        }
        linkSwiftPackageManagerProjectIfNeeded();
      });
    }

    if (shouldCheckValidity) {
      checkTargetsValidity();
    }
  }

  private void linkSwiftPackageManagerProjectIfNeeded() {
    File derivedDataDir = getWorkspaceDerivedDataDir();
    if (derivedDataDir == null) {
      OCLog.LOG.warn("Derived data folder not set, can not initialise Swift Packages workspace");
      return;
    }

    final List<PBXProjectFile> pbxProjects = getAllProjects();
    final XcodeEmbeddedSwiftPackagesProject swiftPackageProject =
      XcodeEmbeddedSwiftPackagesProject.create(getProject(), getProjectPath().toFile(), derivedDataDir, getWorkspaceFile(), pbxProjects);
    mySwiftPackageDependenciesTracker.update(pbxProjects);
    XcodeBuildService xcodeBuildService = XcodeBuildService.getInstance(getProject());
    // The deferral is set before the package update starts. If the update reports false, the
    // deferral is cleared so no workspace reopen stays pending.
    xcodeBuildService.deferWorkspaceReopenAfterSwiftPackageUpdate();
    if (!SwiftPackageManagerWorkspace.getInstance(getProject()).updateSwiftPackageProject(swiftPackageProject)) {
      xcodeBuildService.clearDeferredWorkspaceUpdate(false);
    }
  }

  @Nullable
  private VirtualFile updateBuckRoot() {
    // Once buck-out folders have been excluded, later reloads skip Buck detection entirely; the
    // flag is never reset here.
    if (myBuckOutExcluded == Boolean.TRUE) {
      return null;
    }

    VirtualFile result = null;
    Iterator<File> roots = findBuckRoots().iterator();
    if (roots.hasNext()) {
      myBuckOutExcluded = true;
      File root = roots.next();
      // A Buck root becomes the new content root only when it is the only one found and differs
      // from the project directory. With two or more roots the result is null.
      if (!roots.hasNext() && !FileUtil.filesEqual(getProjectPath().toFile(), root)) {
        result = VfsUtil.findFileByIoFile(root, true);
      }
      CidrRootConfiguration rootConfiguration = CidrRootConfiguration.getInstance(myProject);
      // "buck-out" is excluded under every Buck root found, not just the first one.
      do {
        rootConfiguration.addExcludeRoot(new File(root, "buck-out"));
      }
      while (roots.hasNext() && (root = roots.next()) != null);
    }
    return result;
  }

  @NotNull
  private Set<@NotNull File> findBuckRoots() {
    Set<@NotNull File> results = FileCollectionFactory.createCanonicalFileSet();
    Set<File> processedFiles = FileCollectionFactory.createCanonicalFileSet();

    for (PBXProjectFile projectFile : getAllProjects()) {
      File curRoot = projectFile.getContainerBaseDir();
      if (new File(curRoot, "BUCK").exists()) {
        // Walks up from a directory containing BUCK to the nearest ancestor with .buckconfig. The
        // shared processedFiles set stops a second project from re-walking ancestors already
        // visited, and any root found on that path is already in results.
        while (curRoot != null && processedFiles.add(curRoot)) {
          if (new File(curRoot, ".buckconfig").exists()) {
            results.add(curRoot);
            break;
          }
          curRoot = curRoot.getParentFile();
        }
      }
    }

    return results;
  }

  private void updatePodsLibraryRoot() {
    // Finding the Podfile may touch the file system, so it runs inside allowSlowOperations.
    if (SlowOperations.allowSlowOperations(()->CocoaPodsUtils.findPodFile(myProject) != null)) {
      // The Pods project directory is added as a library root at most once, and only after a
      // project named "Pods" has been loaded.
      if (myCocoaPodsProjectExcluded != Boolean.TRUE) {
        PBXProjectFile pods = ContainerUtil.getFirstItem(getProjectsByName("Pods"));
        if (pods != null) {
          myCocoaPodsProjectExcluded = true;
          CidrRootConfiguration.getInstance(myProject).addLibraryRoot(pods.getBaseDir());
        }
      }
    }
    else if (myCocoaPodsProjectExcluded == Boolean.TRUE) {
      CidrRootConfiguration rootConfiguration = CidrRootConfiguration.getInstance(myProject);
      for (File root : rootConfiguration.getLibraryRoots()) {
        if ("Pods".equals(root.getName()) && !root.exists()) {
          rootConfiguration.removeRoot(root);
          myCocoaPodsProjectExcluded = false;
          break;
        }
      }
    }
  }

  /**
   * Returns null for Xcode older than 13; otherwise picks a Debug-like build configuration name
   * from the Pods project (Xcode 13.2+ with a Podfile), falling back to "Debug".
   */
  @Nullable
  private String determineIndexConfigurationName() {
    Version version = XcodeBase.getInstance().getVersion();

    if (version.lessThan(13)) {
      return null;
    }
    if (version.lessThan(13, 2) || CocoaPodsUtils.findPodFile(myProject) == null) {
      return "Debug";
    }

    // Only the first Pods target with a non-empty configuration list is considered.
    final List<XCBuildConfiguration> buildConfigs = getProjectsByName("Pods").stream()
      .flatMap(projectFile -> projectFile.getTargets(null).stream())
      .map(PBXTarget::getBuildConfigurations)
      .filter(buildConfigsList -> !buildConfigsList.isEmpty())
      .findFirst()
      .orElse(null);

    if (buildConfigs == null || buildConfigs.isEmpty()) {
      return "Debug";
    }

    //noinspection DataFlowIssue
    final Comparator<String> groupComparator = Comparator.comparing(name -> {
      name = name.toLowerCase(Locale.ROOT);

      if (name.equals("debug")) {
        return 0;
      }
      else if (name.startsWith("debug")) {
        return 1;
      }
      else if (name.endsWith("debug")) {
        return 2;
      }
      else{
        return name.contains("debug") ? 3 : 4;
      }
    });

    // Configurations without an xcconfig file are ignored. If none has one, the result falls back
    // to "Debug".
    List<String> buildConfigNames = buildConfigs
      .stream()
      .filter(buildConfig -> buildConfig.getXCConfigFilePath() != null)
      .map(XCBuildConfiguration::getName)
      .sorted(groupComparator.thenComparing(String.CASE_INSENSITIVE_ORDER))
      .toList();

    return buildConfigNames.stream().findFirst().orElse("Debug");
  }

  @Nullable
  public String getOverriddenIndexConfigurationName() {
    return myOverriddenIndexConfigurationName.getValue();
  }

  @NotNull
  private WorkspaceState doLoadWorkspaceAndProjects(@NotNull List<XCLoadable> toReload, @NotNull ProjectFilesChanges changes) {
    VirtualFile rootFile = getProjectOrWorkspaceFile();

    @NonNls String key = "root file not found";
    // A stale "root file not found" notification is expired before detection is retried.
    expireNotifications(key);

    // Auto-detection runs only when no root file has been set. Workspaces in the base directory
    // take precedence over plain projects.
    if (myProjectOrWorkspaceFile == null) {
      VirtualFile baseDir = myProject.getBaseDir();
      if (baseDir != null) {
        VirtualFile[] children = baseDir.getChildren();
        rootFile = processProjectFileCandidates(children, AppCodeBundle.message("xcode.workspace.other.found"),
                                                AppCodeBundle.message("xcode.workspace.open.other.instead"),
                                                XcodeWorkspaceFileType.INSTANCE);
        if (rootFile == null) {
          rootFile = processProjectFileCandidates(children, AppCodeBundle.message("xcode.project.other.found"),
                                                  AppCodeBundle.message("xcode.project.open.other.instead"),
                                                  XcodeProjFileType.INSTANCE);
        }
      }

      if (rootFile == null) {
        showError(key, AppCodeBundle.message("notification.title.no.project.file.found"), baseDir == null ? "" : baseDir.getPresentableUrl(), null);
        // With no candidate found, an empty state is returned and nothing is loaded.
        return WorkspaceState.empty();
      }

      setProjectOrWorkspaceFile(rootFile);
    }

    // When the stored root file cannot be resolved, the last file that could be resolved is used
    // instead.
    if (rootFile == null) {
      rootFile = myLastKnownProjectOrWorkspaceFile;
    }
    else {
      myLastKnownProjectOrWorkspaceFile = rootFile;
    }

    // Entries are removed from this map as they are loaded. Whatever remains afterwards lies
    // outside the workspace and is reloaded separately below.
    Map<VirtualFile, XCLoadable> toReloadMap = ContainerUtil.map2Map(toReload,
                                                       loadable -> Pair.create(loadable.getLoadableRootFile(), loadable));

    XCWorkspaceFile workspace = null;
    List<PBXProjectFile> workspaceProjects = new SmartList<>();

    if (rootFile != null) {
      FileType type = rootFile.getFileType();
      if (type == XcodeProjFileType.INSTANCE) {
        // A non-null removal means the file was requested for reload, which forces a reparse.
        PBXProjectFile proj = loadProject(rootFile, toReloadMap.remove(rootFile) != null, changes);
        if (proj != null) {
          workspaceProjects.add(proj);

          // The workspace embedded in a .xcodeproj is loaded with false as its second argument,
          // unlike a standalone workspace root, which passes true.
          VirtualFile workspaceFile = rootFile.findChild("project.xcworkspace");
          if (workspaceFile != null) {
            workspace = loadWorkspace(workspaceFile, false, toReloadMap.remove(workspaceFile) != null, changes);
          }
        }
      }
      else if (type == XcodeWorkspaceFileType.INSTANCE) {
        workspace = loadWorkspace(rootFile, true, toReloadMap.remove(rootFile) != null, changes);
        if (workspace != null) {
          // A project listed several times in the workspace is loaded only once.
          Set<String> alreadyProcessed = new HashSet<>();
          for (XCWorkspaceItem each : ReadAction.compute(workspace::getAllItems)) {
            if (each.isProject()) {
              String path = each.getPath();
              if (path != null) {
                if (alreadyProcessed.add(path)) {
                  VirtualFile xcodeprojFile;
                  LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
                  // Unit tests skip the VFS refresh; elsewhere the refresh makes newly created
                  // projects visible.
                  if (ApplicationManager.getApplication().isUnitTestMode()) {
                    xcodeprojFile = localFileSystem.findFileByPath(path); // save a refresh in test mode
                  }
                  else {
                    xcodeprojFile = localFileSystem.refreshAndFindFileByPath(path);
                  }
                  ContainerUtil.addIfNotNull(workspaceProjects, loadProject(xcodeprojFile, path, toReloadMap.remove(xcodeprojFile) != null, changes));
                }
              }
            }
          }
        }
      }
    }

    // Holds VirtualFiles, or String paths for files that could not be resolved, so each linked
    // project is loaded at most once. It is seeded with the workspace projects.
    Set<Object> alreadyReloadedOrMissingFiles = new THashSet<>();
    for (PBXProjectFile each : workspaceProjects) {
      alreadyReloadedOrMissingFiles.add(each.getXcodeProjFile());
    }

    List<PBXProjectFile> allProjects = collectAllProjects(workspaceProjects, toReloadMap.keySet(), alreadyReloadedOrMissingFiles, changes);

    // Reload out-of-workspace projects and workspaces, if any
    for (XCLoadable each : toReloadMap.values()) {
      // Separate changes are passed so that reloading out-of-workspace files does not alter the
      // change set describing this workspace.
      ProjectFilesChanges dummyChanges = new ProjectFilesChanges();
      if (each instanceof PBXProjectFile) {
        loadProject(each.getLoadableRootFile(), true, dummyChanges);
      }
      else {
        loadWorkspace(each.getLoadableRootFile(), false, true, dummyChanges);
      }
    }

    return new WorkspaceState(workspace,
                              Collections.unmodifiableList(workspaceProjects),
                              Collections.unmodifiableList(allProjects));
  }

  public boolean containsScriptPhase(){
    return ReadAction.compute(() -> {
      return ContainerUtil.exists(getAllProjects(), XcodeMetaData::containsScriptPhase);
    });
  }

  private static boolean containsScriptPhase(@NotNull PBXProjectFile pbxProjectFile){
    return ContainerUtil.exists(pbxProjectFile.getTargets(null), target -> ProjectFileUtil.hasScriptPhases(target));
  }

  @Nullable
  private VirtualFile processProjectFileCandidates(VirtualFile @NotNull [] files, @NotNull @Nls String elementFoundMessage,
                                                   @NotNull @Nls String openOtherMessage, final @NotNull FileType fileType) {
    List<VirtualFile> candidates = ContainerUtil.filter(files, candidate -> fileType == candidate.getFileType());
    // The notification appears only when there are several candidates. The first candidate is
    // always used, and the others are offered as links.
    if (candidates.size() > 1) {
      showNotification("workspace-detected", CidrNotifications.IMPORTANT_MESSAGES.createNotification(
        elementFoundMessage,
        createAnotherProjectFileCandidatesNotificationText(candidates, openOtherMessage),
        NotificationType.INFORMATION).setListener(new NotificationListener.Adapter() {
        @Override
        public void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          // The link description is the candidate index, starting at 1 as written by
          // createAnotherProjectFileCandidatesNotificationText.
          int i = Integer.parseInt(event.getDescription());
          reopenWithProjectOrWorkspaceFile(candidates.get(i));
          expireNotifications("workspace-detected");
        }
      }));
    }
    return candidates.isEmpty() ? null : candidates.get(0);
  }

  @NotNull
  @NlsContexts.NotificationContent
  private static String createAnotherProjectFileCandidatesNotificationText(@NotNull List<? extends VirtualFile> files, @NotNull @Nls String message) {
    HtmlBuilder builder = new HtmlBuilder();
    builder.append(message).br();
    // Starts at 1 because candidate 0 is the one being opened.
    for (int i = 1; i < files.size(); i ++) {
      builder.appendLink(String.valueOf(i), files.get(i).getName()).br();
    }
    return builder.toString();
  }

  @NotNull
  private List<PBXProjectFile> collectAllProjects(@NotNull List<@NotNull PBXProjectFile> workspaceProjects,
                                                  @NotNull Set<@NotNull VirtualFile> toReload,
                                                  @NotNull Set<@NotNull Object> alreadyReloadedOrMissing,
                                                  @NotNull ProjectFilesChanges changes) {
    // The insertion order keeps projects in depth-first discovery order, with workspace projects
    // first.
    Set<PBXProjectFile> result = new LinkedHashSet<>();
    for (PBXProjectFile each : workspaceProjects) {
      doCollectLinkedProjects(each, toReload, alreadyReloadedOrMissing, changes, result);
    }
    return new SmartList<>(result);
  }

  private void doCollectLinkedProjects(@NotNull PBXProjectFile project,
                                       @NotNull Set<@NotNull VirtualFile> toReload,
                                       @NotNull Set<@NotNull Object> alreadyReloadedOrMissing,
                                       @NotNull ProjectFilesChanges changes,
                                       @NotNull Set<@NotNull PBXProjectFile> result) {
    // The result set also serves as the visited set, which ends recursion on cyclic project links.
    if (!result.add(project)) {
      return;
    }

    List<Pair<VirtualFile, String>> directlyLinked = ReadAction.compute(() -> {
      return project.getDirectlyLinkedProjectFilesWithPaths();
    });

    for (Pair<@Nullable VirtualFile, @NotNull String> each : directlyLinked) {
      VirtualFile file = each.first;
      String path = each.second;

      // Unresolved links are keyed by path, so a missing project is attempted only once.
      if (!alreadyReloadedOrMissing.add(file != null ? file : path)) {
        continue;
      }

      // Removing the file from toReload both forces its reparse and keeps it out of the separate
      // out-of-workspace reload.
      PBXProjectFile linkedProject = loadProject(file, path, file != null && toReload.remove(file), changes);
      if (linkedProject == null) {
        continue;
      }

      doCollectLinkedProjects(linkedProject, toReload, alreadyReloadedOrMissing, changes, result);
    }
  }
}
