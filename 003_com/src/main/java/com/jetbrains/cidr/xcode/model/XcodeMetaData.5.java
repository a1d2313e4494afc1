package com.jetbrains.cidr.xcode.model;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.TransactionGuardImpl;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileTooBigException;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrNotifications;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.event.HyperlinkEvent;

import kotlin.collections.CollectionsKt;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {
  /**
   * Replaced as a whole and read without locking by the getters below.
   */
  @NotNull private volatile WorkspaceState myWorkspaceState = WorkspaceState.empty();
  @NotNull private final ConcurrentMap<Object, Notification> myActiveNotifications = new ConcurrentHashMap<>();
  private boolean isRefreshing = false;
  private final Map<VirtualFile, XCLoadable> myParsedProjectFiles = new HashMap<>();
  private final Set<String> myMissingProjectFiles = CollectionFactory.createFilePathSet();
  private final CachedValue<Map<XCResolveConfiguration, List<RealFramework>>> myConfigurationFrameworksCache;
  private final CachedValue<Collection<LocalFramework>> myWorkspaceFrameworksCache;
  private final CachedValue<Map<PBXProjectFile, Map<PBXProjectFile, PBXReference>>> myReferenceToProjectsCache;
  private final CidrToolEnvironment myEnvironment = new CidrToolEnvironment();
  private static volatile boolean ourAllowRefreshOnLoadInTests = false;

  /**
   * Returning null means there is nothing to load, which is not an error.
   */
  private interface CreateLoadableFunction<T> {
    @Nullable
    T create(@NotNull VirtualFile file) throws IOException, InvalidSpecException;
  }

  @Nullable
  private XCWorkspaceFile loadWorkspace(@NotNull VirtualFile xcworkspaceFile,
                                        boolean isProjectRoot,
                                        boolean reload,
                                        @NotNull ProjectFilesChanges changes) {
    return load(xcworkspaceFile, xcworkspaceFile.getPath(), XCWorkspaceFile.class, reload, isProjectRoot, changes,
                new CreateLoadableFunction<XCWorkspaceFile>() {
                  @Override
                  public XCWorkspaceFile create(@NotNull VirtualFile file) throws IOException, InvalidSpecException {
                    VirtualFile contentsFile = file.findChild("contents.xcworkspacedata");
                    if (contentsFile != null && !contentsFile.isDirectory()) {
                      return new XCWorkspaceFile(file, contentsFile, isProjectRoot);
                    }
                    // A missing contents file is an error only for the root workspace.
                    if (isProjectRoot) {
                      throw fileNotFound(file.getPath() + File.separator + "contents.xcworkspacedata");
                    }
                    return null;
                  }
                });
  }

  @Nullable
  public PBXProjectFile loadProject(@NotNull VirtualFile xcodeProjFile) {
    return loadProject(xcodeProjFile, false, new ProjectFilesChanges());
  }

  @Nullable
  private PBXProjectFile loadProject(@NotNull VirtualFile xcodeProjFile, boolean reload, @NotNull ProjectFilesChanges changes) {
    return loadProject(xcodeProjFile, xcodeProjFile.getPath(), reload, changes);
  }

  @Nullable
  private PBXProjectFile loadProject(@Nullable VirtualFile xcodeProjFile,
                                     @NotNull String xcodeProjFilePath,
                                     boolean reload,
                                     @NotNull ProjectFilesChanges changes) {
    return load(xcodeProjFile, xcodeProjFilePath, PBXProjectFile.class, reload, true, changes,
                new CreateLoadableFunction<PBXProjectFile>() {
                  @Override
                  public PBXProjectFile create(@NotNull VirtualFile file) throws IOException, InvalidSpecException {
                    VirtualFile pbxprojFile = file.findChild("project.pbxproj");
                    if (pbxprojFile != null && !pbxprojFile.isDirectory()) {
                      return new PBXProjectFile(myProject, file.getParent(), pbxprojFile);
                    }
                    throw fileNotFound(file.getPath() + File.separator + "project.pbxproj");
                  }
                });
  }

  @Nullable
  private <T extends XCLoadable> T load(@Nullable VirtualFile file,
                                        @NotNull String filePath,
                                        @NotNull Class<? extends T> loadableClass,
                                        boolean forceReload,
                                        boolean isRootWorkspaceOrProject,
                                        @NotNull ProjectFilesChanges changes,
                                        @NotNull CreateLoadableFunction<? extends T> createProject) {
    // The dispatch-thread check applies only after initialization, so loads during initialization
    // may run on other threads.
    if (isInitialized()) {
      ApplicationManager.getApplication().assertIsDispatchThread();
    }
    // bring the VFS in sync with the disk before the file is parsed
    if (file != null && !isRefreshing && (!ApplicationManager.getApplication().isUnitTestMode() || ourAllowRefreshOnLoadInTests)) {
      // Blocks until the refresh finishes so the parse below sees the current disk contents.
      // ModalityState.any() lets it run even while a modal dialog is open.
      ApplicationManager.getApplication().invokeAndWait(
        () -> ((TransactionGuardImpl)TransactionGuard.getInstance())
          .performUserActivity(() -> VfsUtil.markDirtyAndRefresh(false, true, true, file)),
        ModalityState.any());
    }

    // One lock guards both myParsedProjectFiles (a plain HashMap) and myMissingProjectFiles, so
    // the two stay consistent with each other.
    synchronized (myParsedProjectFiles) {
      @NonNls String key = "loading " + filePath;
      // Clears any earlier error for this path, so a successful reload removes a stale
      // notification.
      expireNotifications(key);

      T result = null;
      try {
        // A missing, invalid or non-directory path goes through the catch below, leaving result
        // null so the path is recorded as missing.
        if (file == null || !file.isValid() || !file.isDirectory()) {
          throw fileNotFound(filePath);
        }
        result = ReadAction.compute(() -> {
          XCLoadable parsedFile = myParsedProjectFiles.get(file);
          boolean actualForceReload = forceReload;
          // A cached entry of another loadable class counts as absent. A newly created object is
          // always loaded, but a cached one is reloaded only when forceReload is set.
          if (parsedFile == null || !loadableClass.isInstance(parsedFile)) {
            parsedFile = createProject.create(file);
            actualForceReload = true;
          }
          // create() may return null without throwing. A non-root workspace with no contents file
          // ends up recorded as missing and shows no error.
          if (parsedFile != null && actualForceReload) {
            parsedFile.load(changes);
          }
          return loadableClass.cast(parsedFile);
        });
      }
      catch (Exception e) {
        // In a hybrid project, any failure discards all Xcode metadata and returns before the
        // cache or the missing set is touched.
        if (XcodeHybridModelHelper.Companion.isHybrid(myProject)) {
          OCLog.LOG.info("Cannon open Xcode workspace within Hybrid project. Unloading Xcode metadata.", e);
          clearAndReset(false);
          return null;
        }
        // Failures of nested workspaces or projects are not reported. They only land in
        // myMissingProjectFiles.
        if (isRootWorkspaceOrProject) {
          showOpeningError(key, filePath, file, false, e);
        }
      }

      // An incompatible version is reported, for nested files as well, but the result is still
      // locked, cached and returned. The "Open in Xcode" link is offered only for a root workspace
      // or project.
      if (result != null) {
        try {
          ReadAction.run(result::checkCompatibility);
        }
        catch (IncompatibleVersionException e) {
          showOpeningError(key, filePath, file, isRootWorkspaceOrProject, e);
        }
        result.lock();
        // The cache key is the loadable's own root file, while failures remove the entry under the
        // requested file.
        myParsedProjectFiles.put(result.getLoadableRootFile(), result);
        myMissingProjectFiles.remove(result.getLoadableRootFile().getPath());
      }
      else {
        myParsedProjectFiles.remove(file);
        myMissingProjectFiles.add(filePath);
      }
      return result;
    }
  }

  /**
   * Returns the exception rather than throwing it, so callers can throw it inside create() or the
   * try block.
   */
  private static IOException fileNotFound(String filePath) {
    return new IOException("File not found: " + filePath);
  }

  @NotNull
  CidrToolEnvironment getEnvironment() {
    return myEnvironment;
  }

  @TestOnly
  Collection<VirtualFile> getParsedFiles() {
    synchronized (myParsedProjectFiles) {
      return new HashSet<>(myParsedProjectFiles.keySet());
    }
  }

  private void showOpeningError(@NotNull @NonNls String key,
                                @NotNull String presentablePath,
                                @Nullable VirtualFile projectFile,
                                boolean openInXcode,
                                @NotNull Exception e) {
    OCLog.LOG.warn("Cannot open " + presentablePath, e);
    String errorMessage = e.getMessage();
    HtmlBuilder message = new HtmlBuilder();
    if (errorMessage == null) {
      message.append(AppCodeBundle.message("project.error.cannotOpenProjectFile"));
    } else {
      // The message is cut to 500 characters with an ellipsis and its newlines are turned into
      // HTML breaks. An 800-character message becomes its first 500 characters plus an ellipsis.
      @NlsSafe String formattedError = StringUtil.first(errorMessage, 500, true).replaceAll("\n", "<br>");
      if (e instanceof FileTooBigException) {
        message.append(AppCodeBundle.message("cannot.open.project.file.too.big"))
               .br()
               .append(formattedError)
               .br()
               .appendLink("learn-more", AppCodeBundle.message("cannot.open.project.learn.more"));
      } else {
        message.append(AppCodeBundle.message(
          "cannot.open.project.file.with.error"))
               .br()
               .append(formattedError);
      }
    }
    if (projectFile != null && openInXcode) {
      message.br()
             .appendLink("open", AppCodeBundle.message("project.openInXcode"));
    }
    // The title is the last path segment, e.g. "/work/App.xcodeproj" gives "App.xcodeproj".
    @NlsSafe String fileName = new File(presentablePath).getName();
    showError(key, fileName, message.toString(), new NotificationListener.Adapter() {
      @Override
      protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
        // Descriptions must match the ids passed to appendLink above. "open" is only added when
        // projectFile is non-null, so dereferencing it is fine here.
        switch (e.getDescription()) {
          case "open":
            Xcode.getInstance().openFileInXcode(projectFile.getPath());
            break;
          case "learn-more":
            BrowserUtil.browse("https://www.jetbrains.com/help/objc/configuring-file-size-limit.html");
            break;
          default:
            throw new IllegalStateException("Unexpected hyperlink: " + e.getDescription());
        }
      }
    });
  }

  private void showError(@NotNull @NonNls String key, @NotNull @NlsContexts.NotificationTitle String title,
                         @NotNull @NlsContexts.NotificationContent String message,
                         @Nullable NotificationListener listener) {
    Notification notification = CidrNotifications.IMPORTANT_MESSAGES.createNotification(title, message, NotificationType.ERROR);
    if (listener != null) {
      notification.setListener(listener);
    }
    // Expiry does not carry the key, so the entry is found by identity and removed. This keeps
    // expired notifications out of the map.
    notification.whenExpired(() -> {
      for (Map.Entry<Object, Notification> each : myActiveNotifications.entrySet()) {
        if (each.getValue() == notification) {
          myActiveNotifications.remove(each.getKey());
          break;
        }
      }
    });
    showNotification(key, notification);
  }

  private void showNotification(@NotNull @NonNls String key, @NotNull Notification notification) {
    // At most one notification is active per key. Keys are lowercased, so keys that differ only in
    // case share a slot.
    expireNotifications(key);
    myActiveNotifications.put(StringUtil.toLowerCase(key), notification);
    notification.notify(myProject);
    myProject.getMessageBus().syncPublisher(XcodeProjectTestListener.TOPIC).notificationShown(notification);
  }

  private void expireNotifications(@NotNull @NonNls String key) {
    // Lowercased to match the key stored by showNotification.
    Notification notification = myActiveNotifications.remove(StringUtil.toLowerCase(key));
    if (notification != null) {
      notification.expire();
      myProject.getMessageBus().syncPublisher(XcodeProjectTestListener.TOPIC).notificationExpired(notification);
    }
  }

  @Nullable
  public XCWorkspaceFile getWorkspaceFile() {
    return myWorkspaceState.myWorkspaceFile;
  }

  @NotNull
  public Collection<PBXProjectFile> getWorkspaceProjects() {
    return myWorkspaceState.myWorkspaceProjects;
  }

  @NotNull
  public List<PBXProjectFile> getAllProjects() {
    return myWorkspaceState.myAllProjects;
  }

  @NotNull
  public List<PBXProjectFile> getAllProjects(@Nullable Comparator<PBXProjectFile> comparator) {
    List<PBXProjectFile> unsorted = myWorkspaceState.myAllProjects;
    // Without a comparator the shared list is returned as is. Otherwise a sorted, unmodifiable
    // copy is returned.
    if (comparator == null) {
      return unsorted;
    }

    List<PBXProjectFile> result = new ArrayList<>(unsorted);
    result.sort(comparator);
    return Collections.unmodifiableList(result);
  }

  @NotNull
  public Collection<PBXProjectFile> getProjectsByName(@Nullable @NonNls String name) {
    if (name == null) return Collections.emptyList();
    return ContainerUtil.findAll(getAllProjects(), each -> name.equals(each.getName()));
  }

  @Nullable
  public PBXProjectFile findProject(@Nullable VirtualFile xcodeProjFile) {
    if (xcodeProjFile == null)
      return null;

    for (PBXProjectFile each : getAllProjects()) {
      // The first match in getAllProjects() order wins.
      if (each.getXcodeProjFile().equals(xcodeProjFile))
        return each;
    }
    return null;
  }

  /**
   * Returns only the first project that contains the file, ignoring any others.
   */
  @Deprecated
  @Nullable
  public PBXProjectFile findContainingProject(@Nullable VirtualFile file) {
    if (file == null)
      return null;

    for (PBXProjectFile each : getAllProjects()) {
      if (each.containsFile(file))
        return each;
    }
    return null;
  }

  @NotNull
  public List<PBXProjectFile> findAllContainingProjects(@Nullable VirtualFile file) {
    if (file == null)
      return Collections.emptyList();

    List<PBXProjectFile> answer = new ArrayList<>();
    for (PBXProjectFile each : getAllProjects()) {
      if (each.containsFile(file)) {
        answer.add(each);
      }
    }

    return Collections.unmodifiableList(answer);
  }

  @NotNull
  public List<PBXReference> findAllReferences(@Nullable VirtualFile file) {
    List<PBXReference> result = new SmartList<>();
    for (PBXProjectFile project : getAllProjects()) {
      result.addAll(project.findReferences(file));
    }
    return Collections.unmodifiableList(result);
  }

  @NotNull
  public List<PBXBuildFile> findAllBuildFiles(@Nullable VirtualFile file) {
    return CollectionsKt.flatMap(getAllProjects(), project -> project.findAllBuildFiles(file));
  }

  @NotNull
  public Map<PBXProjectFile, PBXReference> findReferencingProjects(@Nullable PBXProjectFile linkedProject) {
    if (linkedProject == null) {
      return Collections.emptyMap();
    }
    // Projects that no other project references map to an empty map.
    return myReferenceToProjectsCache.getValue().getOrDefault(linkedProject, Collections.emptyMap());
  }

  @Nullable
  public PBXProjectFile findClosestRootProject(@Nullable VirtualFile file) {
    if (file == null)
      return null;
    PBXProjectFile result = null;
    // Picks the project whose base directory is deepest among those containing the file. For /a
    // and /a/b containing /a/b/c.m, /a/b wins. isAncestor with strict=false treats equal
    // directories as ancestors, so the later project wins on a tie.
    for (PBXProjectFile eachProject : getAllProjects()) {
      if (VfsUtilCore.isAncestor(eachProject.getBaseDir(), file, false)) {
        if (result == null || VfsUtilCore.isAncestor(result.getBaseDir(), eachProject.getBaseDir(), false)) {
          result = eachProject;
        }
      }
    }
    return result;
  }

  @NotNull
  public Collection<LocalFramework> getWorkspaceFrameworks() {
    return myWorkspaceFrameworksCache.getValue();
  }

  @NotNull
  public List<RealFramework> getConfigurationFrameworks(@Nullable OCResolveConfiguration config) {
    return getConfigurationFrameworks(asXCResolveConfiguration(config));
  }

  @NotNull
  public List<RealFramework> getConfigurationFrameworks(@Nullable XCResolveConfiguration resolveConfig) {
    // A null configuration, or one absent from the cache, yields an empty list rather than null.
    List<RealFramework> result = resolveConfig == null ? null : myConfigurationFrameworksCache.getValue().get(resolveConfig);
    return result != null ? result : Collections.emptyList();
  }
}
