package com.jetbrains.cidr.xcode.model;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.progress.BackgroundTaskQueue;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.project.XcodeProjectOpenProcessorKt;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.swiftpm.project.XcodeSwiftPackageTargetDependenciesTracker;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.DestinationPair;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import com.jetbrains.cidr.xcode.frameworks.XCFramework;
import com.jetbrains.cidr.zipcache.CidrZipBackedCache;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {

  @NonNls
  public static final String RELOAD_HREF = "reload";
  @NonNls
  public static final String HIDE_HREF = "hide";
  @NonNls
  private static final String PODS_PROJECT = "Pods";

  /**
   * Read once from the registry when the class loads, defaulting to true.
   */
  private static boolean ourEffectivePlatformEnabled = Registry.is("appcode.resolve.effective.platform", true);
  private static boolean ourEffectivePlatformForceAll = false;

  @NotNull
  private final MessageBusConnection myConnection;

  private final XcodeProjectModificationWatcher myModificationWatcher;

  @NotNull
  private final OCWorkspace myWorkspace;

  @NotNull
  private final XcodeMetaDataOCWorkspaceSynchronizer myOCWorkspaceSynchronizer;
  @NotNull
  private final XcodeProjectTrackers myXcodeTrackers;

  /**
   * Volatile because these are read outside the EDT while load and reset replace them.
   */
  @Nullable
  private volatile VirtualFilePointer myProjectOrWorkspaceFile;
  @Nullable
  private volatile VirtualFile myLastKnownProjectOrWorkspaceFile;
  @NotNull
  private volatile WorkspaceState myWorkspaceState = WorkspaceState.empty();

  @NotNull
  private final ConcurrentMap<Object, Notification> myActiveNotifications = new ConcurrentHashMap<>();

  private boolean isSavingProjects = false;
  private boolean isReloadingProjects = false;
  private boolean isRefreshing = false;

  @NotNull
  private final BackgroundTaskQueue myReloadsQueue;

  private final Map<VirtualFile, XCLoadable> myParsedProjectFiles = new HashMap<>();
  private final Set<String> myMissingProjectFiles = CollectionFactory.createFilePathSet();

  private final CachedValue<Map<XCResolveConfiguration, List<RealFramework>>> myConfigurationFrameworksCache;

  private final CachedValue<Pair<Map<VirtualFile, List<XCBuildConfiguration>>, Map<XCBuildConfiguration, List<VirtualFile>>>> mySourceFilesCache;

  private final CachedValue<Collection<LocalFramework>> myWorkspaceFrameworksCache;

  private final CachedValue<ResolveConfigurations> myResolveConfigurationsCache;
  private final CachedValue<Map<String, XCResolveConfiguration>> myResolveConfigurationsByIdCache;

  private final CachedValue<Set<AppleFramework>> myReferencedFrameworksCache;

  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationHeaderSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationFrameworkSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<XCFramework>>> myXCFrameworksCache;

  private final CachedValue<Map<PBXTarget, List<PBXTarget>>> myTargetDependenciesCache;
  private final CachedValue<Map<PBXProjectFile, Map<PBXProjectFile, PBXReference>>> myReferenceToProjectsCache;

  private final CidrToolEnvironment myEnvironment = new CidrToolEnvironment();

  private final CachedValue<Map<XCResolveConfiguration, HeadersSearchRoots>> myConfigurationRootsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchRoot>>> myProjectHeadersRootCache;
  private final CachedValue<Set<HeadersSearchRoot>> myOcConfigurationRootsCache;
  private final CachedValue<Set<HeadersSearchRoot>> myAllRootsCache;
  private final CachedValue<Set<AppleSdk>> myWorkspaceSdksCache;
  private final CachedValue<String> myOverriddenIndexConfigurationName;

  private volatile Boolean myShouldShowWorkspaceNotifications;
  private volatile boolean myWorkspaceNotificationsTemporaryDisabled = false;

  private Boolean myCocoaPodsProjectExcluded;
  private Boolean myBuckOutExcluded;

  private static volatile boolean ourAllowRefreshOnLoadInTests = false;

  private final XcodeSwiftPackageTargetDependenciesTracker mySwiftPackageDependenciesTracker =
    new XcodeSwiftPackageTargetDependenciesTracker(myProject);

  /**
   * Weak keys let entries go once a build configuration is no longer referenced elsewhere.
   */
  @NotNull
  private final Map<XCBuildConfiguration, Map<DestinationPair, XCResolveConfiguration>> myResolveConfigStore = new WeakHashMap<>();

  @Deprecated
  @NotNull
  public static XcodeMetaData getInstance(@NotNull Project project) {
    return project.getService(XcodeMetaData.class);
  }

  @Deprecated
  @NotNull
  public static XcodeMetaData getInstance(@NotNull OCResolveConfiguration configuration) {
    return getInstance(configuration.getProject());
  }

  @Nullable
  public static XcodeMetaData getInstanceIfCreated(@NotNull Project project) {
    // Returns null rather than creating the service when it is not yet created.
    return isCreated(project) ? getInstance(project) : null;
  }

  public static boolean isCreated(@NotNull Project project) {
    return XcodeMetaDataInitializationService.getInstance(project).isCreated();
  }

  public static boolean isInitialized(@NotNull Project project) {
    return XcodeMetaDataInitializationService.getInstance(project).isInitialized();
  }

  public static boolean isLoaded(@NotNull Project project) {
    return XcodeMetaDataInitializationService.getInstance(project).isLoaded();
  }

  public XcodeMetaData(Project project) {
    super(project);

    PluginVerifier.verifyUltimatePlugin();

    myConnection = project.getMessageBus().connect();

    myWorkspace = OCWorkspace.getInstance(project);

    myReloadsQueue = new BackgroundTaskQueue(project, AppCodeBundle.message("xcode.workspace.synchronizing"));

    myXcodeTrackers = XcodeProjectTrackers.getInstance(project);
    myOCWorkspaceSynchronizer = new XcodeMetaDataOCWorkspaceSynchronizer(this, myWorkspace);

    // The watcher exists only when the workspace should be loaded. Otherwise this field stays
    // null, and any use of it must check for that.
    if (!shouldLoadWorkspaceForProject()) {
      myModificationWatcher = null;
    }
    else {
      myModificationWatcher = new XcodeProjectModificationWatcher(project, this);
    }

    // ==========================================================================
    //                          Cached Value Framework
    // ==========================================================================

    myResolveConfigurationsCache = createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectResolveConfigurations),
                                                     myXcodeTrackers.getWorkspaceStateTracker(),
                                                     myXcodeTrackers.getTargetsTracker(),
                                                     myXcodeTrackers.getReferencesTracker(),
                                                     myXcodeTrackers.getBuildSettingsTracker());
    // This cache and the ones below that list myResolveConfigurationsCache inherit its trackers.
    // They therefore must stay after it in this constructor.
    myResolveConfigurationsByIdCache = createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectResolveConfigurationsById), myResolveConfigurationsCache);
    mySourceFilesCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectSourceFiles),
                                           myXcodeTrackers.getBuildFilesTracker(),
                                           VirtualFileManager.getInstance());

    myWorkspaceFrameworksCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectWorkspaceFrameworks), myResolveConfigurationsCache, myXcodeTrackers.getReferencesTracker());
    myConfigurationFrameworksCache =
      createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationFrameworks), myResolveConfigurationsCache, myXcodeTrackers.getReferencesTracker(), myXcodeTrackers.getBuildFilesTracker());

    myConfigurationHeaderSearchPathsCache =
      createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationHeaderSearchPaths),
                        myResolveConfigurationsCache, myXcodeTrackers.getProjectsTracker(), myXcodeTrackers.getBuildSettingsTracker());
    myConfigurationFrameworkSearchPathsCache = createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationFrameworkSearchPaths),
                                                                 myResolveConfigurationsCache, myXcodeTrackers.getProjectsTracker(), myXcodeTrackers.getBuildSettingsTracker());
    // This inherits the trackers of both search path caches as well as its own. The combined list
    // can repeat trackers.
    myConfigurationSearchPathsCache = createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationSearchPaths),
                                                        myResolveConfigurationsCache, myConfigurationHeaderSearchPathsCache,
                                                        myConfigurationFrameworkSearchPathsCache,
                                                        myXcodeTrackers.getProjectsTracker(),
                                                        myXcodeTrackers.getBuildSettingsTracker());
    // Unlike most caches here, this one and some below call their collector directly rather than
    // through computeInNonBlockingReadAction.
    myXCFrameworksCache = createCachedValue(true, this::collectXCFrameworks,
                                            myResolveConfigurationsCache, myXcodeTrackers.getProjectsTracker(), myXcodeTrackers.getBuildSettingsTracker());

    myTargetDependenciesCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectTargetDependencies), myWorkspaceFrameworksCache, myXcodeTrackers.getProjectsTracker());

    myReferenceToProjectsCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectReferencesToProjects), myXcodeTrackers.getProjectsTracker());

    myReferencedFrameworksCache = createCachedValue(false, this::collectReferencedFrameworks, myWorkspaceFrameworksCache, myConfigurationFrameworksCache);

    myProjectHeadersRootCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectProjectHeadersRoots),
                                                  myResolveConfigurationsCache,
                                                  myXcodeTrackers.getProjectsTracker(),
                                                  myXcodeTrackers.getBuildSettingsTracker(),
                                                  myXcodeTrackers.getReferencesTracker());

    myConfigurationRootsCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectConfigurationRoots), myProjectHeadersRootCache, myWorkspaceFrameworksCache);

    myOcConfigurationRootsCache = createCachedValue(false, this::collectOcConfigurationRoots, myOCWorkspaceSynchronizer.getOcWorkspaceReloadTracker());
    myAllRootsCache = createCachedValue(false, this::collectAllRoots, myConfigurationRootsCache, myOcConfigurationRootsCache);
    myWorkspaceSdksCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectSdks), myResolveConfigurationsCache, myXcodeTrackers.getBuildSettingsTracker(), myXcodeTrackers.getProjectsTracker());
    myOverriddenIndexConfigurationName = createCachedValue(true, () -> computeInNonBlockingReadAction(this::determineIndexConfigurationName), myXcodeTrackers.getProjectsTracker());

    // ==========================================================================

    CoreXcodeWorkspace.setInstance(project, this);
  }

  @Override
  public void dispose() {
    // Passing true makes clearAndReset skip the reset of caches, state and content roots, because
    // the project is going away.
    clearAndReset(true);
  }

  @SuppressWarnings("RedundantTypeArguments")
  public void clearAndReset(boolean projectClosing) {
    myOCWorkspaceSynchronizer.cancelSynchronizationIfRunning();

    // The shutdown event is published only while the project is not disposed.
    if (!myProject.isDisposed()) {
      myProject.getMessageBus().<CidrWorkspaceListener>syncPublisher(CidrWorkspaceListener.TOPIC).shutdown(this);
    }

    unload(projectClosing);
    // Reopening without closing the project drops the symbol tables, the resolve cache and the
    // linked file. It then signals a change on every tracker, so all caches above are recomputed.
    if (!projectClosing) {
      FileSymbolTablesCache.getInstance(myProject).clearAllTables();
      ResolveCache.getInstance(myProject).clearCache(true);

      myProjectOrWorkspaceFile = null;
      myWorkspaceState = WorkspaceState.empty();

      unlink();
      isReloadingProjects = true;

      myOCWorkspaceSynchronizer.clear();
      myXcodeTrackers.workspaceChanged(new XcodeProjectEventImpl(true, true, true, true, true, true));
      myXcodeTrackers.switchedOpenContainer();

      // do this after we publish workspace event
      WriteAction.runAndWait(() -> updateContentRoots());
    }
  }

  /**
   * Every cache in this class is built here. A dependency may be a ModificationTracker or a
   * CachedValue made earlier by this same method. A CachedValue is flattened into the trackers of
   * its provider, so it must be constructed before any cache that lists it. Any other dependency
   * type is logged as an error and left out, which means the cache will never be invalidated by
   * it.
   */
  @NotNull
  @SuppressWarnings({"SuspiciousInvocationHandlerImplementation", "unchecked"})
  private <T> CachedValue<T> createCachedValue(boolean dependsOnProjectChanges, @NotNull Computable<? extends T> computable, Object... dependencies) {
    class MyValueProvider implements CachedValueProvider<T> {
      final List<ModificationTracker> dependencies;

      MyValueProvider(List<ModificationTracker> dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public Result<T> compute() {
        // Caches that follow project changes first flush pending message bus events when asked on
        // the EDT. That lets the trackers see recent changes before the value is recomputed. On
        // other threads the pending events are not delivered here.
        if (dependsOnProjectChanges && ApplicationManager.getApplication().isDispatchThread()) {
          myConnection.deliverImmediately();
        }

        // The value is valid until any of the flattened trackers changes its modification count.
        return Result.create(computable.compute(), dependencies);
      }
    }

    final ArrayList<ModificationTracker> allDependencies = new ArrayList<>();

    for (Object each : dependencies) {
      if (each instanceof CachedValue) {
        // This cast works only for caches created by this method. A CachedValue from anywhere else
        // would throw ClassCastException.
        allDependencies.addAll(((MyValueProvider)((CachedValue<?>)each).getValueProvider()).dependencies);
      }
      else if (each instanceof ModificationTracker) {
        allDependencies.add((ModificationTracker)each);
      }
      else {
        OCLog.LOG.error("unexpected dependency type: " + each);
      }
    }
    
    // The list is kept for the life of the cache, so spare capacity is dropped.
    allDependencies.trimToSize();

    final CachedValue<T> value = CachedValuesManager.getManager(myProject)
      .createCachedValue(new MyValueProvider(allDependencies), false);
    return value;
  }

  <T> T computeInNonBlockingReadAction(Callable<T> computable) {
    // The read action is cancelled once this component is disposed. executeSynchronously blocks
    // the caller until the value is computed or the action expires.
    return ReadAction.nonBlocking(computable).expireWith(this).executeSynchronously();
  }

  public static boolean isXcodeProject(@NotNull Project project) {
    // Being an Xcode project here means the initialization service reports initialized.
    return isInitialized(project);
  }

  @Override
  @RequiresEdt
  public boolean load(boolean projectOpening) {
    ApplicationManager.getApplication().assertIsDispatchThread();

    // The pending file is taken and cleared in one call, so it is used by one load only. Its
    // parent directory becomes the linked project directory.
    final VirtualFile fileToOpen = XcodeProjectOpenProcessorKt.getHelper().getAndClearFileToOpenData(myProject);
    if (fileToOpen != null) {
      linkWithProject(fileToOpen.toNioPath().getParent());
      setProjectOrWorkspaceFile(fileToOpen);
    }

    // While linked to an Xcode project, the Swift package workspace is marked as dependent on this
    // one.
    if (isLinked()) {
      SwiftPackageManagerWorkspace.getInstance(myProject).setDependentWorkspace(true);
    }

    final boolean isLoaded = super.load(projectOpening);
    // Trackers hear of an opened workspace only when the superclass load succeeded.
    if (isLoaded) {
      myXcodeTrackers.workspaceOpened();
    }
    return isLoaded;
  }

  @Override
  @RequiresEdt
  protected boolean initializeAndStart() {
    ApplicationManager.getApplication().assertIsDispatchThread();

    final boolean didInitialize = super.initializeAndStart();

    if (didInitialize) {
      // Initialization is reported to the service only on success. isCreated, isInitialized and
      // isLoaded query that service.
      XcodeMetaDataInitializationService.getInstance(myProject).notifyInitialized();
    }

    OCRootsSynchronizer.getInstance(myProject).installLegacyClasspathStorage("AppCode");
    // Loading runs inside one write action, with root changes merged, so content root updates are
    // applied together rather than one by one.
    WriteAction.run(
      () -> ProjectRootManagerEx.getInstanceEx(myProject).mergeRootsChangesDuring(
        () -> loadWorkspaceAndProjects(true, true)));
    // The initialized event is published even when didInitialize is false.
    myProject.getMessageBus().<CidrWorkspaceListener>syncPublisher(CidrWorkspaceListener.TOPIC).initialized(this);
    if (didInitialize) {
      // File change listening is installed only after a successful initialization.
      listenForProjectFileChanges();
    }
    checkForWorkspacesInProject();

    scheduleOCWorkspaceUpdate();

    return didInitialize;
  }

  public boolean isSynchronizingOCWorkspace() {
    return myOCWorkspaceSynchronizer.isSynchronizing();
  }

  public void scheduleOCWorkspaceUpdate() {
    if (!shouldSynchronizeOCWorkspace()) {
      return;
    }

    // Guarded on myWorkspace, a nested call during scheduling is skipped instead of recursing.
    // runWhenSmart defers the update until indexing ends.
    RecursionManager.doPreventingRecursion(myWorkspace, false, () -> {
      DumbService.getInstance(myProject).runWhenSmart(() -> {
        // Only one synchronization runs at a time. A running one is cancelled before the new task
        // is made.
        myOCWorkspaceSynchronizer.cancelSynchronizationIfRunning();

        final Task.Backgroundable task = myOCWorkspaceSynchronizer.createOCWorkspaceUpdateTask();
        // While the zip-backed cache is being built, the task runs at once on this thread with an
        // empty indicator. Otherwise it is queued behind earlier reloads.
        if (CidrZipBackedCache.buildingCache) {
          task.run(new EmptyProgressIndicator());
        }
        else {
          myReloadsQueue.run(task);
        }
      });
      return true;
    });
  }

  public void updateOCWorkspaceInDumbMode() {
    if (!shouldSynchronizeOCWorkspace()) {
      return;
    }
    new MyDumbModeTask().queue(myProject);
  }

  private boolean shouldSynchronizeOCWorkspace() {
    // No synchronization when Xcode is broken or the project is not initialized as an Xcode
    // project.
    if (Xcode.getInstance().isBroken() || !isXcodeProject(myProject)) {
      return false;
    }
    return XcodeMetaDataOCWorkspaceSynchronizer.shouldSynchronizeOCWorkspace();
  }

  private static final int PROJECT_BUILD_DIR_COUNT = 3;
  private static final NotificationGroup NOTIFICATION_GROUP = new NotificationGroup("Xcode Target Configuration", NotificationDisplayType.STICKY_BALLOON, true);
  @NonNls private static final String BASE_SDK_NOTIFICATION_KEY = "no-base-sdk";

  @NotNull
  public XcodeProjectTrackers getXcodeProjectTrackers() {
    return myXcodeTrackers;
  }
}
