/*
 * Models an opened Xcode workspace or project for the IDE. It finds the root .xcworkspace or
 * .xcodeproj, parses it and every project linked from it into XCLoadable objects held in
 * myParsedProjectFiles, and publishes the result as one immutable WorkspaceState snapshot. Derived
 * data such as resolve configurations per build configuration and SDK/architecture, source-file
 * maps, frameworks, search paths and header roots is computed lazily in CachedValues that are
 * invalidated by XcodeProjectTrackers modification trackers. VFS listeners detect real edits to
 * parsed files and queue reloads, which run loadWorkspaceAndProjects in a write action on the EDT
 * and then fire workspaceChanged events. Startup goes through load, then initializeAndStart, which
 * loads the projects, starts watching files and schedules synchronization into OCWorkspace; the
 * root path and a few flags persist through getState and loadState.
 */
package com.jetbrains.cidr.xcode.model;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.TransactionGuardImpl;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.progress.BackgroundTaskQueue;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbModeTask;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileTooBigException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.util.SlowOperations;
import com.intellij.util.SmartList;
import com.intellij.util.UriUtil;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FileCollectionFactory;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrNotifications;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;
import com.jetbrains.cidr.execution.AppCodeBuildConfigurationHelper;
import com.jetbrains.cidr.execution.AppCodeExecutionTarget;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.execution.build.CidrBuildEvent;
import com.jetbrains.cidr.execution.build.CidrBuildListener;
import com.jetbrains.cidr.execution.build.CidrBuildResult;
import com.jetbrains.cidr.fileTypes.XcodeProjFileType;
import com.jetbrains.cidr.fileTypes.XcodeWorkspaceFileType;
import com.jetbrains.cidr.lang.AppCodeFileSymbolTablesCacheUtil;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.modulemap.RecursiveSequenceGenerator;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCUnloadedResolveContext;
import com.jetbrains.cidr.lang.workspace.OCVariant;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceRunConfigurationListener;
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsInitialized;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.lang.workspace.headerRoots.ExplicitFrameworksRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.FrameworksRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPathTree;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.project.CidrRootConfiguration;
import com.jetbrains.cidr.project.XcodeProjectOpenProcessorKt;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.projectSettings.XCShowProjectSettingsAction;
import com.jetbrains.cidr.swiftpm.project.XcodeEmbeddedSwiftPackagesProject;
import com.jetbrains.cidr.swiftpm.project.XcodeSwiftPackageTargetDependenciesTracker;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.XcodeBase;
import com.jetbrains.cidr.xcode.XcodeBuildService;
import com.jetbrains.cidr.xcode.XcodeEx;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.DestinationPair;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import com.jetbrains.cidr.xcode.frameworks.ProjectHeadersRoot;
import com.jetbrains.cidr.xcode.frameworks.XCFramework;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValues;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.PathListEntry;
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings;
import com.jetbrains.cidr.zipcache.CidrZipBackedCache;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.coverage.gnu.trove.THashSet;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;
import javax.swing.event.HyperlinkEvent;


/**
 * Persisted as component "XcodeMetaData" in xcode.xml through getState/loadState. The class is the
 * CidrWorkspace for Xcode projects. As a SettingsSavingComponent its save() writes modified
 * project files back to disk, and as a Disposable it tears the model down through
 * clearAndReset(true).
 */
@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {

  /**
   * Link description for switching to a detected workspace. The notification built by
   * createWorkspaceNotificationText and its listener use the same literal "reload".
   */
  @NonNls
  public static final String RELOAD_HREF = "reload";
  /**
   * Link description for suppressing workspace notifications for good. It matches the literal
   * "hide" used by the notification text and its listener.
   */
  @NonNls
  public static final String HIDE_HREF = "hide";
  /**
   * Name of the dependency-manager project; updatePodsLibraryRoot and
   * determineIndexConfigurationName look projects up by the same literal "Pods".
   */
  @NonNls
  private static final String PODS_PROJECT = "Pods";

  /**
   * Read from the registry once, when the class loads. When true, enumerateResolveContexts asks
   * the build-configuration helper for the possible destinations of each build configuration. When
   * false, every build configuration gets a single resolve configuration under
   * DestinationPair.EMPTY. Tests override it through setEffectivePlatformEnabled.
   */
  private static boolean ourEffectivePlatformEnabled = Registry.is("appcode.resolve.effective.platform", true);
  /**
   * Consulted only while the effective platform is enabled. It additionally adds every available
   * SDK of the supported platforms, each with its valid architectures, on top of the collected
   * destinations.
   */
  private static boolean ourEffectivePlatformForceAll = false;

  /**
   * Created in the constructor and used for every subscription in listenForProjectFileChanges.
   * Cached-value providers created with dependsOnProjectChanges call deliverImmediately on it, so
   * events queued on this connection are handled before a value is recomputed on the EDT.
   */
  @NotNull
  private final MessageBusConnection myConnection;

  /**
   * Null when shouldLoadWorkspaceForProject() is false. listenForProjectFileChanges calls start()
   * on it, and that method is reached only after initializeAndStart reports a successful
   * initialization.
   */
  private final XcodeProjectModificationWatcher myModificationWatcher;

  @NotNull
  private final OCWorkspace myWorkspace;

  /**
   * Translates between XCResolveConfiguration and the OCResolveConfiguration objects of the OC
   * workspace, and owns the background update task that scheduleOCWorkspaceUpdate and
   * MyDumbModeTask run.
   */
  @NotNull
  private final XcodeMetaDataOCWorkspaceSynchronizer myOCWorkspaceSynchronizer;
  /**
   * Modification trackers that the cached values depend on. workspaceChanged events published
   * through them both invalidate the caches and reach the listener installed in
   * listenForProjectFileChanges.
   */
  @NotNull
  private final XcodeProjectTrackers myXcodeTrackers;

  /**
   * Pointer to the chosen root file, set by load, loadState, doLoadWorkspaceAndProjects or
   * reopenWithProjectOrWorkspaceFile, and cleared by clearAndReset. A pointer keeps its URL even
   * while the file doesn't exist, so getProjectOrWorkspaceFilePath still works when getFile()
   * returns null.
   */
  @Nullable
  private volatile VirtualFilePointer myProjectOrWorkspaceFile;
  /**
   * The last root file that resolved. doLoadWorkspaceAndProjects falls back to it when the pointer
   * exists but no longer resolves, so a reload during a transient VFS state still targets the
   * previous file.
   */
  @Nullable
  private volatile VirtualFile myLastKnownProjectOrWorkspaceFile;
  /**
   * Replaced as a whole on every load. Readers on any thread see either the old or the new
   * snapshot, never a half-built one. Starts, and is reset by clearAndReset, as the empty state.
   */
  @NotNull
  private volatile WorkspaceState myWorkspaceState = WorkspaceState.empty();

  /**
   * Visible notifications keyed by lower-cased key. showNotification expires the previous entry
   * under the same key, and showError's whenExpired hook removes an entry once it is closed.
   */
  @NotNull
  private final ConcurrentMap<Object, Notification> myActiveNotifications = new ConcurrentHashMap<>();

  /**
   * True while tryToSave writes project files. The VFS listener then ignores content-change
   * events, so our own saves don't trigger a reload.
   */
  private boolean isSavingProjects = false;
  /**
   * True while this class publishes workspaceChanged itself after a reload or reset. The
   * listener's projectsChanged branch checks it, so publishing doesn't start a second
   * loadWorkspaceAndProjects.
   */
  private boolean isReloadingProjects = false;
  /**
   * True between the VFS listener's before() and after(). load() skips its own markDirtyAndRefresh
   * then, because a refresh is already being processed.
   */
  private boolean isRefreshing = false;

  /**
   * One queue serializes project reloads and OC workspace update tasks. waitForReload relies on
   * this order by enqueueing a marker task.
   */
  @NotNull
  private final BackgroundTaskQueue myReloadsQueue;

  /**
   * Parsed project and workspace objects keyed by their root directory. Access in load,
   * loadWorkspaceAndProjects and getParsedFiles is wrapped in synchronized(myParsedProjectFiles).
   * A failed load removes the entry for that file.
   */
  private final Map<VirtualFile, XCLoadable> myParsedProjectFiles = new HashMap<>();
  /**
   * Paths of project files that failed to load, kept in a file-path set. The VFS listener compares
   * created or changed paths against them and reloads when one may have appeared.
   */
  private final Set<String> myMissingProjectFiles = CollectionFactory.createFilePathSet();

  private final CachedValue<Map<XCResolveConfiguration, List<RealFramework>>> myConfigurationFrameworksCache;

  /**
   * Two inverse maps built by collectSourceFiles: source file to build configurations, and build
   * configuration to source files. It is invalidated by the build-files tracker and by any VFS
   * modification.
   */
  private final CachedValue<Pair<Map<VirtualFile, List<XCBuildConfiguration>>, Map<XCBuildConfiguration, List<VirtualFile>>>> mySourceFilesCache;

  private final CachedValue<Collection<LocalFramework>> myWorkspaceFrameworksCache;

  /**
   * Central cache of loaded resolve configurations (a table of build configuration × destination)
   * plus unloaded contexts. Most other caches list it as a dependency and inherit its trackers.
   */
  private final CachedValue<ResolveConfigurations> myResolveConfigurationsCache;
  private final CachedValue<Map<String, XCResolveConfiguration>> myResolveConfigurationsByIdCache;

  private final CachedValue<Set<AppleFramework>> myReferencedFrameworksCache;

  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationHeaderSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationFrameworkSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<XCFramework>>> myXCFrameworksCache;

  /**
   * For each target, its explicit dependencies plus targets found to produce frameworks it links;
   * walked transitively by getTargetDependencySequence.
   */
  private final CachedValue<Map<PBXTarget, List<PBXTarget>>> myTargetDependenciesCache;
  /**
   * For each project, the references to its .xcodeproj keyed by the project that holds the
   * reference; read by findReferencingProjects.
   */
  private final CachedValue<Map<PBXProjectFile, Map<PBXProjectFile, PBXReference>>> myReferenceToProjectsCache;

  private final CidrToolEnvironment myEnvironment = new CidrToolEnvironment();

  private final CachedValue<Map<XCResolveConfiguration, HeadersSearchRoots>> myConfigurationRootsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchRoot>>> myProjectHeadersRootCache;
  private final CachedValue<Set<HeadersSearchRoot>> myOcConfigurationRootsCache;
  private final CachedValue<Set<HeadersSearchRoot>> myAllRootsCache;
  private final CachedValue<Set<AppleSdk>> myWorkspaceSdksCache;
  /**
   * Index configuration name chosen by determineIndexConfigurationName; null when the Xcode
   * version is older than 13.
   */
  private final CachedValue<String> myOverriddenIndexConfigurationName;

  /**
   * Persisted choice. Null means the user hasn't decided and counts as true in
   * shouldShowWorkspaceNotifications. The "hide" link sets it to false.
   */
  private volatile Boolean myShouldShowWorkspaceNotifications;
  /**
   * Session-only switch, flipped by enableWorkspaceNotifications and disableWorkspaceNotifications
   * and never persisted. It suppresses workspace notifications without touching the saved choice.
   */
  private volatile boolean myWorkspaceNotificationsTemporaryDisabled = false;

  /**
   * Persisted marker that the Pods project directory was added as a library root.
   * updatePodsLibraryRoot checks it to add the root once, and to remove it once the Podfile is
   * gone.
   */
  private Boolean myCocoaPodsProjectExcluded;
  /**
   * Persisted marker that buck-out excludes were added. While it is TRUE, updateBuckRoot returns
   * at once and scans nothing.
   */
  private Boolean myBuckOutExcluded;

  /**
   * Test switch. load() normally skips the VFS refresh in unit-test mode, and setting this to true
   * restores the refresh.
   */
  private static volatile boolean ourAllowRefreshOnLoadInTests = false;

  /**
   * Field initializers run after the superclass constructor, so myProject is already set when this
   * tracker is created.
   */
  private final XcodeSwiftPackageTargetDependenciesTracker mySwiftPackageDependenciesTracker =
    new XcodeSwiftPackageTargetDependenciesTracker(myProject);

  /**
   * Interns XCResolveConfiguration instances per build configuration and destination, so
   * recomputing the resolve cache reuses existing objects and their identity stays stable. Weak
   * keys let the entries for a build configuration go once nothing else references it. Access is
   * synchronized in createResolveConfiguration.
   */
  @NotNull
  private final Map<XCBuildConfiguration, Map<DestinationPair, XCResolveConfiguration>> myResolveConfigStore = new WeakHashMap<>();

  @Deprecated
  @NotNull
  public static XcodeMetaData getInstance(@NotNull Project project) {
    // Returns the project-level service. Calling it before the service exists creates it, unlike
    // getInstanceIfCreated.
    return project.getService(XcodeMetaData.class);
  }

  @Deprecated
  @NotNull
  public static XcodeMetaData getInstance(@NotNull OCResolveConfiguration configuration) {
    return getInstance(configuration.getProject());
  }

  @Nullable
  public static XcodeMetaData getInstanceIfCreated(@NotNull Project project) {
    // Returns null until initializeComponent has told the initialization service that the
    // component was created, so callers avoid forcing its creation.
    return isCreated(project) ? getInstance(project) : null;
  }

  public static boolean isCreated(@NotNull Project project) {
    // The three state checks below read flags kept by XcodeMetaDataInitializationService. The
    // flags are set through notifyCreated, notifyInitialized and the service's own loaded state,
    // not by this object's fields.
    return XcodeMetaDataInitializationService.getInstance(project).isCreated();
  }

  public static boolean isInitialized(@NotNull Project project) {
    return XcodeMetaDataInitializationService.getInstance(project).isInitialized();
  }

  public static boolean isLoaded(@NotNull Project project) {
    return XcodeMetaDataInitializationService.getInstance(project).isLoaded();
  }

  /**
   * The order matters: trackers come before the synchronizer and the caches that reference them,
   * and the caches are built before this object is registered as the CoreXcodeWorkspace.
   */
  public XcodeMetaData(Project project) {
    super(project);

    PluginVerifier.verifyUltimatePlugin();

    myConnection = project.getMessageBus().connect();

    myWorkspace = OCWorkspace.getInstance(project);

    myReloadsQueue = new BackgroundTaskQueue(project, AppCodeBundle.message("xcode.workspace.synchronizing"));

    myXcodeTrackers = XcodeProjectTrackers.getInstance(project);
    myOCWorkspaceSynchronizer = new XcodeMetaDataOCWorkspaceSynchronizer(this, myWorkspace);

    // No modification watcher is created when this project shouldn't load an Xcode workspace;
    // loadState returns early in the same case.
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
    // Passing another CachedValue as a dependency copies that cache's trackers, so the by-id map
    // is invalidated exactly when the resolve configurations are.
    myResolveConfigurationsByIdCache = createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectResolveConfigurationsById), myResolveConfigurationsCache);
    // The first argument true makes an EDT computation flush queued bus events first.
    // VirtualFileManager serves as a tracker here, so any VFS modification invalidates the source
    // maps.
    mySourceFilesCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectSourceFiles),
                                           myXcodeTrackers.getBuildFilesTracker(),
                                           VirtualFileManager.getInstance());

    // Workspace frameworks depend on the resolve configurations because product names and header
    // paths come from each configuration's build settings.
    myWorkspaceFrameworksCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectWorkspaceFrameworks), myResolveConfigurationsCache, myXcodeTrackers.getReferencesTracker());
    myConfigurationFrameworksCache =
      createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationFrameworks), myResolveConfigurationsCache, myXcodeTrackers.getReferencesTracker(), myXcodeTrackers.getBuildFilesTracker());

    // Header, framework and combined search paths all read build settings per resolve
    // configuration. They share the projects and build-settings trackers on top of the
    // resolve-configuration trackers.
    myConfigurationHeaderSearchPathsCache =
      createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationHeaderSearchPaths),
                        myResolveConfigurationsCache, myXcodeTrackers.getProjectsTracker(), myXcodeTrackers.getBuildSettingsTracker());
    myConfigurationFrameworkSearchPathsCache = createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationFrameworkSearchPaths),
                                                                 myResolveConfigurationsCache, myXcodeTrackers.getProjectsTracker(), myXcodeTrackers.getBuildSettingsTracker());
    // Combined paths list both partial caches as dependencies. After flattening, the tracker list
    // can contain the same tracker more than once, which only repeats the same check.
    myConfigurationSearchPathsCache = createCachedValue(false, () -> computeInNonBlockingReadAction(this::collectConfigurationSearchPaths),
                                                        myResolveConfigurationsCache, myConfigurationHeaderSearchPathsCache,
                                                        myConfigurationFrameworkSearchPathsCache,
                                                        myXcodeTrackers.getProjectsTracker(),
                                                        myXcodeTrackers.getBuildSettingsTracker());
    // Unlike its neighbours, this provider calls XCFrameworksCollector directly, without the
    // non-blocking read-action wrapper.
    myXCFrameworksCache = createCachedValue(true, this::collectXCFrameworks,
                                            myResolveConfigurationsCache, myXcodeTrackers.getProjectsTracker(), myXcodeTrackers.getBuildSettingsTracker());

    // Depends on the workspace frameworks cache (and through it on the resolve configurations) and
    // on the projects tracker.
    myTargetDependenciesCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectTargetDependencies), myWorkspaceFrameworksCache, myXcodeTrackers.getProjectsTracker());

    myReferenceToProjectsCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectReferencesToProjects), myXcodeTrackers.getProjectsTracker());

    // Union of workspace and configuration frameworks; invalidated when either source cache would
    // be.
    myReferencedFrameworksCache = createCachedValue(false, this::collectReferencedFrameworks, myWorkspaceFrameworksCache, myConfigurationFrameworksCache);

    // Header roots per configuration depend on the projects, build-settings and references
    // trackers in addition to the resolve configurations.
    myProjectHeadersRootCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectProjectHeadersRoots),
                                                  myResolveConfigurationsCache,
                                                  myXcodeTrackers.getProjectsTracker(),
                                                  myXcodeTrackers.getBuildSettingsTracker(),
                                                  myXcodeTrackers.getReferencesTracker());

    // Per-configuration roots combine the project header roots with one shared root over the
    // workspace frameworks.
    myConfigurationRootsCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectConfigurationRoots), myProjectHeadersRootCache, myWorkspaceFrameworksCache);

    // Roots taken from the OC workspace are keyed to the synchronizer's reload tracker rather than
    // to the Xcode trackers, because they change when the OC side reloads.
    myOcConfigurationRootsCache = createCachedValue(false, this::collectOcConfigurationRoots, myOCWorkspaceSynchronizer.getOcWorkspaceReloadTracker());
    // The union of both root caches, invalidated whenever either of them is.
    myAllRootsCache = createCachedValue(false, this::collectAllRoots, myConfigurationRootsCache, myOcConfigurationRootsCache);
    myWorkspaceSdksCache = createCachedValue(true, () -> computeInNonBlockingReadAction(this::collectSdks), myResolveConfigurationsCache, myXcodeTrackers.getBuildSettingsTracker(), myXcodeTrackers.getProjectsTracker());
    // Invalidated only by the projects tracker.
    myOverriddenIndexConfigurationName = createCachedValue(true, () -> computeInNonBlockingReadAction(this::determineIndexConfigurationName), myXcodeTrackers.getProjectsTracker());

    // ==========================================================================

    CoreXcodeWorkspace.setInstance(project, this);
  }

  @Override
  public void dispose() {
    // Project closing: unload without the resets that clearAndReset performs for a live project.
    clearAndReset(true);
  }

  /**
   * Tears the model down. It cancels a running OC synchronization, announces shutdown to
   * CidrWorkspaceListener subscribers and unloads. When the project stays open, it also clears the
   * symbol tables and the resolve cache, forgets the root file and state, unlinks, publishes an
   * everything-changed event and recomputes content roots.
   */
  @SuppressWarnings("RedundantTypeArguments")
  public void clearAndReset(boolean projectClosing) {
    myOCWorkspaceSynchronizer.cancelSynchronizationIfRunning();

    if (!myProject.isDisposed()) {
      // Publishing on the bus of a disposed project is skipped.
      myProject.getMessageBus().<CidrWorkspaceListener>syncPublisher(CidrWorkspaceListener.TOPIC).shutdown(this);
    }

    unload(projectClosing);
    if (!projectClosing) {
      FileSymbolTablesCache.getInstance(myProject).clearAllTables();
      ResolveCache.getInstance(myProject).clearCache(true);

      myProjectOrWorkspaceFile = null;
      myWorkspaceState = WorkspaceState.empty();

      unlink();
      // The event below marks projects as changed. With this flag set, the workspaceChanged
      // listener doesn't reload from disk the state that was just emptied.
      isReloadingProjects = true;
      try {
        myOCWorkspaceSynchronizer.clear();
        myXcodeTrackers.workspaceChanged(new XcodeProjectEventImpl(true, true, true, true, true, true));
        myXcodeTrackers.switchedOpenContainer();
      }
      finally {
        isReloadingProjects = false;
      }

      // do this after we publish workspace event
      WriteAction.runAndWait(() -> updateContentRoots());
    }
  }

  /**
   * Wraps a Computable in a CachedValue whose dependencies are flattened to plain
   * ModificationTrackers. A CachedValue argument contributes its provider's tracker list. For
   * example, with A depending on [t1, t2], createCachedValue(.., A, t3) depends on [t1, t2, t3].
   * The cast to MyValueProvider holds only for values created by this method. Any other argument
   * type is logged as an error and ignored.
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
        // On the EDT, queued messages for this connection are delivered first, for example
        // workspace changes that trigger a reload. The value is then computed from the state those
        // events produce.
        if (dependsOnProjectChanges && ApplicationManager.getApplication().isDispatchThread()) {
          myConnection.deliverImmediately();
        }

        return Result.create(computable.compute(), dependencies);
      }
    }

    final ArrayList<ModificationTracker> allDependencies = new ArrayList<>();

    for (Object each : dependencies) {
      if (each instanceof CachedValue) {
        allDependencies.addAll(((MyValueProvider)((CachedValue<?>)each).getValueProvider()).dependencies);
      }
      else if (each instanceof ModificationTracker) {
        allDependencies.add((ModificationTracker)each);
      }
      else {
        OCLog.LOG.error("unexpected dependency type: " + each);
      }
    }
    
    // The list lives as long as the cached value, so spare capacity is dropped.
    allDependencies.trimToSize();

    final CachedValue<T> value = CachedValuesManager.getManager(myProject)
      .createCachedValue(new MyValueProvider(allDependencies), false);
    return value;
  }

  <T> T computeInNonBlockingReadAction(Callable<T> computable) {
    // Runs the computation in a non-blocking read action, which a pending write action can
    // restart. It expires when this object is disposed. executeSynchronously blocks the caller
    // until a result or cancellation.
    return ReadAction.nonBlocking(computable).expireWith(this).executeSynchronously();
  }

  public static boolean isXcodeProject(@NotNull Project project) {
    // Here an Xcode project means one whose metadata has been initialized, not merely one with
    // project files on disk.
    return isInitialized(project);
  }

  /**
   * Called on the EDT by XcodeInitProjectActivity. A file chosen by the open processor is read and
   * cleared in one step, so it applies only once. The project is linked to the file's parent
   * directory and the root pointer is set before the superclass load runs. Returns the superclass
   * result, and on success tells the trackers the workspace opened.
   */
  @Override
  @RequiresEdt
  public boolean load(boolean projectOpening) {
    ApplicationManager.getApplication().assertIsDispatchThread();

    final VirtualFile fileToOpen = XcodeProjectOpenProcessorKt.getHelper().getAndClearFileToOpenData(myProject);
    if (fileToOpen != null) {
      linkWithProject(fileToOpen.toNioPath().getParent());
      setProjectOrWorkspaceFile(fileToOpen);
    }

    if (isLinked()) {
      // A linked Xcode workspace makes the Swift package workspace dependent on it.
      SwiftPackageManagerWorkspace.getInstance(myProject).setDependentWorkspace(true);
    }

    final boolean isLoaded = super.load(projectOpening);
    if (isLoaded) {
      myXcodeTrackers.workspaceOpened();
    }
    return isLoaded;
  }

  /**
   * Order of startup steps: superclass initialization; marking the initialization service;
   * installing the legacy classpath storage; loading all projects in one write action; publishing
   * initialized; starting file listeners (only when this call initialized); checking for sibling
   * workspaces; scheduling OC synchronization. Returns whether the superclass initialized.
   */
  @Override
  @RequiresEdt
  protected boolean initializeAndStart() {
    ApplicationManager.getApplication().assertIsDispatchThread();

    final boolean didInitialize = super.initializeAndStart();

    if (didInitialize) {
      XcodeMetaDataInitializationService.getInstance(myProject).notifyInitialized();
    }

    OCRootsSynchronizer.getInstance(myProject).installLegacyClasspathStorage("AppCode");
    // mergeRootsChangesDuring batches the library-root, exclude and content-root changes made
    // while loading into one roots update. A write action is required for those changes.
    WriteAction.run(
      () -> ProjectRootManagerEx.getInstanceEx(myProject).mergeRootsChangesDuring(
        () -> loadWorkspaceAndProjects(true, true)));
    myProject.getMessageBus().<CidrWorkspaceListener>syncPublisher(CidrWorkspaceListener.TOPIC).initialized(this);
    if (didInitialize) {
      // Listeners are installed only on the call that actually initialized, so repeated calls
      // don't subscribe twice.
      listenForProjectFileChanges();
    }
    checkForWorkspacesInProject();

    scheduleOCWorkspaceUpdate();

    return didInitialize;
  }

  public boolean isSynchronizingOCWorkspace() {
    return myOCWorkspaceSynchronizer.isSynchronizing();
  }

  /**
   * Queues a rebuild of the OC workspace from the current Xcode model. The recursion guard keyed
   * on myWorkspace drops a nested call made while one is being scheduled. The task runs once
   * indexing is finished, after cancelling any synchronization in progress.
   */
  public void scheduleOCWorkspaceUpdate() {
    if (!shouldSynchronizeOCWorkspace()) {
      return;
    }

    RecursionManager.doPreventingRecursion(myWorkspace, false, () -> {
      DumbService.getInstance(myProject).runWhenSmart(() -> {
        myOCWorkspaceSynchronizer.cancelSynchronizationIfRunning();

        final Task.Backgroundable task = myOCWorkspaceSynchronizer.createOCWorkspaceUpdateTask();
        // While the zip-backed cache is being built, the task runs synchronously on the current
        // thread instead of going through the reloads queue.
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

  /**
   * Synchronizes inside dumb mode instead of waiting for smart mode; queued MyDumbModeTask
   * instances merge into one.
   */
  public void updateOCWorkspaceInDumbMode() {
    if (!shouldSynchronizeOCWorkspace()) {
      return;
    }
    new MyDumbModeTask().queue(myProject);
  }

  /**
   * Synchronization needs a working Xcode installation and initialized metadata, and must be
   * enabled by the synchronizer's own switch.
   */
  private boolean shouldSynchronizeOCWorkspace() {
    if (Xcode.getInstance().isBroken() || !isXcodeProject(myProject)) {
      return false;
    }
    return XcodeMetaDataOCWorkspaceSynchronizer.shouldSynchronizeOCWorkspace();
  }

  private static final int PROJECT_BUILD_DIR_COUNT = 3;
  /**
   * Sticky balloons logged under "Xcode Target Configuration"; used for the missing base SDK
   * warning in checkTargetsValidity.
   */
  private static final NotificationGroup NOTIFICATION_GROUP = new NotificationGroup("Xcode Target Configuration", NotificationDisplayType.STICKY_BALLOON, true);
  @NonNls private static final String BASE_SDK_NOTIFICATION_KEY = "no-base-sdk";

  @NotNull
  public XcodeProjectTrackers getXcodeProjectTrackers() {
    return myXcodeTrackers;
  }

  /**
   * Installs the change listeners: build completion, workspaceChanged events, search-root watching
   * and a VFS listener that detects changed or reappearing project files. myModificationWatcher is
   * non-null here because initialization only proceeds when the workspace should load.
   */
  private void listenForProjectFileChanges() {
    myModificationWatcher.start();
    myConnection.subscribe(CidrBuildListener.TOPIC, new CidrBuildListener() {
      @Override
      public void afterFinished(@NotNull CidrBuildEvent buildEvent, @NotNull CidrBuildResult result) {
        // A finished build can create outputs the model reads, so the trackers are told about it.
        myXcodeTrackers.buildFinished();
      }
    });
    XcodeProjectTrackers.subscribe(myConnection, new XcodeProjectListener() {
      @Override
      public void workspaceChanged(@NotNull XcodeProjectEvent event) {
        // External project changes reload the model from disk. Reloads started by this class set
        // isReloadingProjects and are skipped here. The assertion requires such events to be
        // published under a write action.
        if (event.getProjectsChanged() && !isReloadingProjects) {
          ApplicationManager.getApplication().assertWriteAccessAllowed();
          loadWorkspaceAndProjects(false, true);
        }
        // Changes to build files, targets, references or build settings all alter what the OC
        // workspace should contain, so a synchronization is scheduled.
        if (event.getBuildFilesChanged() || event.getTargetsChanged() || event.getReferencesChanged() || event.getBuildSettingsChanged()) {
          scheduleOCWorkspaceUpdate();
        }
      }
    });

    myConnection.subscribe(VirtualFileManager.VFS_CHANGES, new XcodeWorkspaceSearchRootsWatcher(this, myOCWorkspaceSynchronizer));
    // Detects changes to parsed project files across a VFS event batch. before() records deleted
    // parsed files and snapshots the text of parsed files under content-changed paths. after()
    // compares the snapshots with the new text, checks whether a missing project file has
    // appeared, and queues a reload.
    myConnection.subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      // Per-batch state: files known to have changed, and their text before the batch.
      class EventHandlingState {
        private final Collection<XCLoadable> myChangedFiles = new LinkedHashSet<>();
        private final Map<XCLoadable, CharSequence> myContentsBeforeEvent = new HashMap<>();
      }

      // Links before() and after() of the same event batch through the list object passed to both.
      // Weak keys let an entry go if after() never runs for its list.
      private final Map<List<? extends VFileEvent>, EventHandlingState> myStateMap = new WeakHashMap<>();

      @Override
      public void before(@NotNull List<? extends VFileEvent> events) {
        final EventHandlingState state = new EventHandlingState();
        myStateMap.put(events, state);

        // Reset in after()'s finally block; while set, load() doesn't start its own VFS refresh.
        isRefreshing = true;
        for (VFileEvent event : events) {
          // A deletion of a parsed file or of any directory above it marks those files as changed
          // right away, because their text can't be read afterwards.
          if (event instanceof VFileDeleteEvent) {
            state.myChangedFiles.addAll(findParsedFilesUnder(event.getFile()));
          }
          else if (isInterestingContentChange(event)) {
            for (XCLoadable each : findParsedFilesUnder(event.getFile())) {
              state.myContentsBeforeEvent.put(each, LoadTextUtil.loadText(each.getLoadableDataFile()));
            }
          }
        }
      }

      @Override
      public void after(@NotNull List<? extends VFileEvent> events) {
        final EventHandlingState state = myStateMap.get(events);
        OCLog.LOG.assertTrue(state != null, "Failed to get VFileEvent processing state, maybe .before() was not called");
        myStateMap.remove(events);
        try {
          // Only files whose text actually differs count as changed. Rewriting a project file with
          // identical content doesn't trigger a reload.
          for (Map.Entry<XCLoadable, CharSequence> each : state.myContentsBeforeEvent.entrySet()) {
            XCLoadable eachFile = each.getKey();
            if (!Comparing.equal(each.getValue(), LoadTextUtil.loadText(eachFile.getLoadableDataFile()))) {
              state.myChangedFiles.add(eachFile);
            }
          }
          // Whether a created or changed path may have made a missing project file available.
          // There are two cases: the event path is an ancestor of a missing path, looked up by
          // relative path, or the missing path is an ancestor of (or equal to) the event path.
          boolean missingFilesChanged = false;
          for (VFileEvent event : events) {
            if (event instanceof VFileCreateEvent || isInterestingContentChange(event)) {
              final String eachEventPath = event.getPath();
              for (String eachMissingFile : myMissingProjectFiles) {
                if (FileUtil.isAncestor(eachEventPath, eachMissingFile, true)) {
                  // For example, a created directory /work with a missing /work/App/App.xcodeproj
                  // gives the relative path "App/App.xcodeproj", which is then looked up under the
                  // new directory.
                  final String relativePath = FileUtil.getRelativePath(eachEventPath, eachMissingFile, '/');
                  if (relativePath == null) {
                    OCLog.LOG.error("relative path is null for parent: '" + eachEventPath + "' child: '" + eachMissingFile + "'");
                  }
                  else {
                    final VirtualFile file = event.getFile();
                    missingFilesChanged = file != null && file.findFileByRelativePath(relativePath) != null;
                  }
                }
                else {
                  missingFilesChanged = FileUtil.isAncestor(eachMissingFile, eachEventPath, false);
                }
                if (missingFilesChanged) {
                  break;
                }
              }
              if (missingFilesChanged) {
                break;
              }
            }

            // Newly created workspace or project files may prompt the switch-to-workspace
            // notification when notifications are allowed.
            if (shouldShowWorkspaceNotifications() && !myWorkspaceNotificationsTemporaryDisabled && event instanceof VFileCreateEvent) {
              VFileCreateEvent createEvent = (VFileCreateEvent)event;
              VirtualFile createdFile = createEvent.getFile();
              if (createdFile != null && XcodeProjectOpenProcessorKt.getHelper().isSupportedFile(createdFile)) {
                createWorkspaceNotificationIfNeeded(createdFile);
              }
            }
          }
          // reloadProjects returns at once when nothing changed and no missing file reappeared;
          // otherwise it queues a background reload.
          reloadProjects(new ArrayList<>(state.myChangedFiles), missingFilesChanged);
        }
        finally {
          isRefreshing = false;
        }
      }

      // Content changes made while tryToSave is writing are ignored.
      private boolean isInterestingContentChange(VFileEvent event) {
        return event instanceof VFileContentChangeEvent && !isSavingProjects;
      }

      // Linear scan of all parsed files. The non-strict ancestor check also matches an event on
      // the data file itself; a null file yields an empty list.
      @NotNull
      private List<XCLoadable> findParsedFilesUnder(@Nullable VirtualFile under) {
        if (under == null) return ContainerUtil.emptyList();
        List<XCLoadable> result = new SmartList<>();
        for (Map.Entry<VirtualFile, XCLoadable> each : myParsedProjectFiles.entrySet()) {
          if (VfsUtilCore.isAncestor(under, each.getValue().getLoadableDataFile(), false)) {
            result.add(each.getValue());
          }
        }
        return result;
      }
    });
  }

  /**
   * Lifts the session-only suppression set by disableWorkspaceNotifications; the persisted
   * preference is untouched.
   */
  public void enableWorkspaceNotifications() {
    myWorkspaceNotificationsTemporaryDisabled = false;
  }

  public void disableWorkspaceNotifications() {
    myWorkspaceNotificationsTemporaryDisabled = true;
  }

  /**
   * Offers to reopen as a workspace. This happens only when notifications are allowed, the new
   * file is a workspace, and the current root is a plain project in the same directory.
   * Notifications under "workspace-detected" replace each other.
   */
  private void createWorkspaceNotificationIfNeeded(@NotNull VirtualFile projectOrWorkspaceFile) {
    VirtualFile current = getProjectOrWorkspaceFile();

    if (!myWorkspaceNotificationsTemporaryDisabled &&
        shouldShowWorkspaceNotifications() &&
        FileTypeRegistry.getInstance().isFileOfType(projectOrWorkspaceFile, XcodeWorkspaceFileType.INSTANCE) &&
        current != null &&
        FileTypeRegistry.getInstance().isFileOfType(current, XcodeProjFileType.INSTANCE) &&
        current.getParent().equals(projectOrWorkspaceFile.getParent())) {

      Notification notification =
          CidrNotifications.IMPORTANT_MESSAGES.createNotification(
              AppCodeBundle.message("xcode.workspace.file.found"),
              createWorkspaceNotificationText(projectOrWorkspaceFile.getName()),
              NotificationType.INFORMATION)
          .setListener(new NotificationListener.Adapter() {
            @Override
            public void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
              final String link = event.getDescription();
              // "reload" switches the root to this workspace and reloads. "hide" stores the
              // persisted opt-out. Either link closes the notification.
              if ("reload".equals(link)) {
                reopenWithProjectOrWorkspaceFile(projectOrWorkspaceFile);
              }
              else if ("hide".equals(link)) {
                myShouldShowWorkspaceNotifications = false;
              }
              expireNotifications("workspace-detected");
            }
          });
      showNotification("workspace-detected", notification);
    }
  }

  /**
   * Builds the HTML body for the workspace notification. The link descriptions "reload" and "hide"
   * are the ones its listener compares against.
   */
  @NotNull
  @NlsContexts.NotificationContent
  public static String createWorkspaceNotificationText(@NotNull String workspace) {
    String s = new HtmlBuilder()
      .append(AppCodeBundle.message("0.is.found.in.the.project.directory", workspace))
      .br()
      .br()
      .append(AppCodeBundle.message("switching.to.a.workspace.might.improve.your.workflow.with.multiple.projects.and.projects.with.dependencies"))
      .br()
      .append(AppCodeBundle.message("recommended.in.case.you.are.using.cocoapods"))
      .br()
      .appendLink("reload", AppCodeBundle.message("reload.project.as.workspace"))
      .nbsp(2)
      .appendLink("hide", AppCodeBundle.message("don.t.show.it.again"))
      .toString();

    return s;
  }

  /**
   * Builds both directions of the file/configuration relation across all targets of all projects.
   * For example, target A with configurations [Debug, Release] and source x.m, plus target B with
   * [Debug2] and x.m, give x.m → [Debug, Release, Debug2]. Lists are trimmed and wrapped
   * unmodifiable because the result is cached.
   */
  private Pair<Map<VirtualFile, List<XCBuildConfiguration>>, Map<XCBuildConfiguration, List<VirtualFile>>> collectSourceFiles() {
    Map<VirtualFile, List<XCBuildConfiguration>> source2configs = CollectionFactory.createSmallMemoryFootprintMap();
    Map<XCBuildConfiguration, List<VirtualFile>> config2sources = CollectionFactory.createSmallMemoryFootprintMap();
    for (final PBXTarget eachTarget : getTargets(null)) {
      List<VirtualFile> sources = eachTarget.getSourceFiles();
      List<XCBuildConfiguration> configs = eachTarget.getBuildConfigurations();

      for (VirtualFile eachFile : sources) {
        source2configs.computeIfAbsent(eachFile, key -> new ArrayList<>()).addAll(configs);
      }
      for (XCBuildConfiguration config : configs) {
        config2sources.computeIfAbsent(config, key -> new ArrayList<>()).addAll(sources);
      }
    }

    CollectionFactory.trimMap(config2sources);
    CollectionFactory.trimMap(source2configs);

    for (Map.Entry<VirtualFile, List<XCBuildConfiguration>> each : source2configs.entrySet()) {
      List<XCBuildConfiguration> value = each.getValue();
      ((ArrayList<?>)value).trimToSize();
      each.setValue(Collections.unmodifiableList(value));
    }

    for (Map.Entry<XCBuildConfiguration, List<VirtualFile>> each : config2sources.entrySet()) {
      List<VirtualFile> value = each.getValue();
      ((ArrayList<?>)value).trimToSize();
      each.setValue(Collections.unmodifiableList(value));
    }

    return Pair.create(Collections.unmodifiableMap(source2configs), Collections.unmodifiableMap(config2sources));
  }

  /**
   * Models frameworks and static libraries built inside the workspace as LocalFramework objects.
   * Targets are sorted by name case-insensitively so the result order doesn't depend on project
   * order. Within one target, each distinct product name across its configurations yields one
   * framework.
   */
  @NotNull
  private Collection<LocalFramework> collectWorkspaceFrameworks() {
    List<LocalFramework> result = new SmartList<>();

    List<PBXNativeTarget> sortedTargets = new ArrayList<>(getTargets(PBXNativeTarget.class)); // modifiable
    sortedTargets.sort((o1, o2) -> StringUtil.compare(o1.getName(), o2.getName(), true));

    for (PBXNativeTarget eachTarget : sortedTargets) {
      if (!eachTarget.isFramework() && !eachTarget.isStaticLibrary()) {
        continue;
      }

      List<PBXReference> headers = ContainerUtil.concat(
        eachTarget.getHeaders(false),
        eachTarget.getCopyFiles(PBXCopyFilesBuildPhase.DestinationType.PRODUCT_DIRECTORY));

      final Set<String> namesProcessed = new HashSet<>();
      for (XCBuildConfiguration configuration : eachTarget.getBuildConfigurations()) {
        for (XCResolveConfiguration resolveConfiguration : getResolveConfigurationsMap(configuration).values()) {
          final XCBuildSettings buildSettings = resolveConfiguration.getBuildSettings();
          final String name = buildSettings.getProductName();
          // Debug and Release configurations that both produce "Core" yield a single framework; a
          // configuration without a product name contributes nothing.
          if (name == null || !namesProcessed.add(name)) {
            continue;
          }

          final List<VirtualFile> headerFiles;
          // A static library that sets DEFINES_MODULE uses the header set returned with flag true
          // and resolves each header by its full file. Other targets resolve headers by file name
          // only.
          if (eachTarget.isStaticLibrary() && buildSettings.getBuildSetting("DEFINES_MODULE").getBoolean()) {
            final List<PBXReference> allHeaders = ContainerUtil.concat(eachTarget.getHeaders(true), eachTarget.getCopyFiles(PBXCopyFilesBuildPhase.DestinationType.PRODUCT_DIRECTORY));
            headerFiles = ContainerUtil.mapNotNull(allHeaders, reference -> buildSettings.getFileReference(reference.getResolvedRealFile()));
          } else {
            headerFiles = ContainerUtil.mapNotNull(headers, reference -> buildSettings.getFileReference(reference.getResolvedRealFile().getName()));
          }
          LocalFramework framework = new LocalFramework(myProject, eachTarget, buildSettings, name, headerFiles);
          result.add(framework);
        }
      }
    }
    return ContainerUtil.unmodifiableOrEmptyList(result);
  }

  /**
   * Maps each loaded resolve configuration to the .framework bundles its target links, resolved
   * with that configuration's settings. References that don't resolve to a framework directory are
   * dropped, and a configuration without a target gets an empty list.
   */
  @NotNull
  private Map<XCResolveConfiguration, List<RealFramework>> collectConfigurationFrameworks() {
    final Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    final Map<XCResolveConfiguration, List<RealFramework>> result =
      new HashMap<>(configurations.size());

    for (final XCResolveConfiguration eachConfiguration : configurations) {
      final PBXTarget target = eachConfiguration.getBuildConfiguration().getTarget();
      List<PBXReference> targetFrameworks = target == null ? Collections.emptyList() : target.getFrameworks();
      final List<RealFramework> foundFrameworks =
        ContainerUtil.mapNotNull(targetFrameworks, reference -> findFramework(reference, eachConfiguration));
      result.put(eachConfiguration, ContainerUtil.unmodifiableOrEmptyList(foundFrameworks));
    }
    return Collections.unmodifiableMap(result);
  }

  /**
   * Header search paths come straight from each configuration's build settings.
   */
  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchPath>> collectConfigurationHeaderSearchPaths() {
    final Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    final Map<XCResolveConfiguration, List<HeadersSearchPath>> result = new HashMap<>(configurations.size());
    for (final XCResolveConfiguration eachConfiguration : configurations) {
      result.put(eachConfiguration, eachConfiguration.getBuildSettings().collectHeaderSearchPaths());
    }
    return Collections.unmodifiableMap(result);
  }
  
  /**
   * Combines framework paths from the build settings and from the base SDK in a compacting tree,
   * then appends the header search paths. Framework paths therefore come first in the result.
   */
  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchPath>> collectConfigurationSearchPaths()
  {
    Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    Map<XCResolveConfiguration, List<HeadersSearchPath>> result = new HashMap<XCResolveConfiguration, List<HeadersSearchPath>>(configurations.size());
    for (XCResolveConfiguration eachConfiguration : configurations)
    {
      HeadersSearchPathTree pathTree = new HeadersSearchPathTree();
      pathTree.addSearchPathsCompacting(getConfigurationFrameworkSearchPaths(eachConfiguration));
      pathTree.addSearchPathsCompacting(getSdkFrameworkSearchPaths(eachConfiguration));
      List<HeadersSearchPath> paths = ContainerUtil.concat(pathTree.getCompactedPaths(), getConfigurationHeaderSearchPaths(eachConfiguration));
      
      result.put(eachConfiguration, paths);
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  private Map<XCResolveConfiguration, List<XCFramework>> collectXCFrameworks()
  {
    return XCFrameworksCollector.collectXCFrameworks(this);
  }
  
  /**
   * Builds the direct dependency list of every target. It takes the explicit target dependencies
   * and adds any native target, in any loaded project, whose product matches a linked framework
   * reference. Products are matched using the settings of the target's first build configuration,
   * resolved for the currently selected destination.
   */
  @NotNull
  private Map<PBXTarget, List<PBXTarget>> collectTargetDependencies()
  {
    Map<PBXTarget, List<PBXTarget>> result = new HashMap<PBXTarget, List<PBXTarget>>();
    for (PBXTarget target : getTargets(PBXTarget.class))
    {
      List<PBXTarget> dependencies = new ArrayList<PBXTarget>(target.getResolvedDependencies());
      List<PBXReference> frameworks = target.getFrameworks();
      XCBuildConfiguration configuration = ContainerUtil.getFirstItem(target.getBuildConfigurations());
      XCResolveConfiguration resolveConfiguration = configuration != null? getResolveConfigurationImpl(configuration) : null;
      XCBuildSettings settings = resolveConfiguration != null? resolveConfiguration.getBuildSettings() : null;
      for (PBXReference frameworkReference : frameworks)
      {
        for (PBXProjectFile projectFile : getAllProjects())
        {
          PBXNativeTarget linkedTarget = projectFile.findTargetForProduct(frameworkReference, settings);
          if (linkedTarget != null)
          {
            dependencies.add(linkedTarget);
          }
        }
      }
      // List.copyOf makes the cached list immutable.
      result.put(target, List.copyOf(dependencies));
    }
    return Collections.unmodifiableMap(result);
  }
  
  /**
   * For every loaded project, finds the references to its .xcodeproj in all projects and keys them
   * by the referencing project. A later reference from the same project replaces an earlier one.
   */
  @NotNull
  private Map<PBXProjectFile, Map<PBXProjectFile, PBXReference>> collectReferencesToProjects()
  {
    Map<PBXProjectFile, Map<PBXProjectFile, PBXReference>> result = new HashMap<PBXProjectFile, Map<PBXProjectFile, PBXReference>>(getAllProjects().size());
    for (PBXProjectFile project : getAllProjects())
    {
      List<PBXReference> referencesToProject = findAllReferences(project.getXcodeProjFile());
      Map<PBXProjectFile, PBXReference> referencesToProjectMap = new HashMap<PBXProjectFile, PBXReference>(referencesToProject.size());
      for (PBXReference each : referencesToProject) {
        referencesToProjectMap.put(each.getFile(), each);
      }
      result.put(project, Collections.unmodifiableMap(referencesToProjectMap));
    }
    return Collections.unmodifiableMap(result);
  }
  
  /**
   * Insertion order puts workspace frameworks first, then configuration frameworks; duplicates
   * collapse through equals.
   */
  @NotNull
  private Set<AppleFramework> collectReferencedFrameworks()
  {
    Set<AppleFramework> result = new LinkedHashSet<AppleFramework>(getWorkspaceFrameworks());
    for (List<RealFramework> each : (myConfigurationFrameworksCache.getValue()).values()) {
      result.addAll(each);
    }
    return Collections.unmodifiableSet(result);
  }
  
  /**
   * Per configuration, roots are the project header roots (only when the configuration uses header
   * maps) followed by one ExplicitFrameworksRoot shared by all configurations. That shared root is
   * omitted when the workspace builds no frameworks.
   */
  @NotNull
  private Map<XCResolveConfiguration, HeadersSearchRoots> collectConfigurationRoots()
  {
    Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    Collection<LocalFramework> projectsFrameworks = getWorkspaceFrameworks();
    List<FrameworksRoot> projectsFrameworksRoots = projectsFrameworks.isEmpty() ? ContainerUtil.emptyList() : Collections.singletonList(new ExplicitFrameworksRoot(
      myProject, 
      projectsFrameworks));
    Map<XCResolveConfiguration, HeadersSearchRoots> result = new HashMap<XCResolveConfiguration, HeadersSearchRoots>(configurations.size());
    for (XCResolveConfiguration eachConfig : configurations)
    {
      List<HeadersSearchRoot> projectRoots = (eachConfig.getBuildSettings().useHeaderMap()) ? 
        ContainerUtil.notNullize((myProjectHeadersRootCache.getValue()).get(eachConfig)) : 
        ContainerUtil.emptyList();
      result.put(eachConfig, HeadersSearchRoots.create(ContainerUtil.concat(projectRoots, projectsFrameworksRoots)));
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  public List<HeadersSearchPath> getConfigurationFrameworkSearchPaths(@NotNull OCResolveConfiguration eachConfig) {
    return getConfigurationFrameworkSearchPaths(asXCResolveConfiguration(eachConfig));
  }
  
  @NotNull
  List<HeadersSearchPath> getConfigurationFrameworkSearchPaths(@Nullable XCResolveConfiguration resolveConfig)
  {
    // Configurations unknown to the cache, and a null argument, give an empty list.
    List<HeadersSearchPath> result = resolveConfig == null ? null : (myConfigurationFrameworkSearchPathsCache.getValue()).get(resolveConfig);
    return result != null ? result : Collections.emptyList();
  }
  
  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchPath>> collectConfigurationFrameworkSearchPaths()
  {
    Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    Map<XCResolveConfiguration, List<HeadersSearchPath>> result = new HashMap<XCResolveConfiguration, List<HeadersSearchPath>>(configurations.size());
    for (XCResolveConfiguration eachConfig : configurations)
    {
      // FRAMEWORK_SEARCH_PATHS entries come before SYSTEM_FRAMEWORK_SEARCH_PATHS; each becomes a
      // framework search path.
      List<PathListEntry> paths = ContainerUtil.concat(eachConfig.getBuildSettings().getBuildSetting("FRAMEWORK_SEARCH_PATHS").getPathList(), eachConfig.getBuildSettings().getBuildSetting("SYSTEM_FRAMEWORK_SEARCH_PATHS").getPathList());
      
      result.put(eachConfig, ContainerUtil.map(paths, path -> HeadersSearchPath.frameworks(new File(path.getPath()))));
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  static List<HeadersSearchPath> getSdkFrameworkSearchPaths(@NotNull XCResolveConfiguration eachConfig) {
    // Empty when the configuration has no base SDK.
    AppleSdk mySdk = eachConfig.getBuildSettings().getBaseSdk();
    return mySdk == null ? Collections.emptyList() : ContainerUtil.map(mySdk.getAllFrameworkSearchPaths(), HeadersSearchPath::frameworks);
  }
  
  /**
   * Shares root objects between configurations of the same project. For each project the interner
   * keeps two lazily built lists, so configurations with the same setting receive the same list
   * instance.
   */
  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchRoot>> collectProjectHeadersRoots()
  {
    Map<PBXProjectFile, NotNullLazyValue<List<HeadersSearchRoot>>[]> interner = new HashMap();
    Map<XCResolveConfiguration, List<HeadersSearchRoot>> result = new HashMap();
    for (XCResolveConfiguration eachConfig : getXCResolveConfigurations())
    {
      // ALWAYS_SEARCH_USER_PATHS picks the list with the extra user-headers root. For example, a
      // project with Debug set to YES and Release set to NO gives Debug [root, root+user] and
      // Release [root].
      boolean userHeadersAsLibraryHeaders = eachConfig.getBuildSettings().getBuildSetting("ALWAYS_SEARCH_USER_PATHS").getBoolean();
      PBXProjectFile projectFile = eachConfig.getBuildConfiguration().getFile();
      // one pair of lazily built roots per project: [0] plain, [1] also searching user headers as library headers
      NotNullLazyValue<List<HeadersSearchRoot>>[] lazyRoots = (NotNullLazyValue[])interner.computeIfAbsent(projectFile, file -> {
        ProjectHeadersRoot root = new ProjectHeadersRoot(file);
        return (NotNullLazyValue[])ContainerUtil.ar(new NotNullLazyValue[] { NotNullLazyValue.createValue(() -> Collections.singletonList(root)), NotNullLazyValue.createValue(() -> List.of(root, new ProjectHeadersRoot(root, true))) });
      });
      result.put(eachConfig, (List)lazyRoots[(userHeadersAsLibraryHeaders ? 1 : 0)].getValue());
    }
    return Collections.unmodifiableMap(result);
  }
  
  /**
   * Collects header roots from every compiler setting of the OC configurations registered under
   * the "XcodeMetaData" id, that is, what synchronization produced on the OC side.
   */
  @NotNull
  private Set<HeadersSearchRoot> collectOcConfigurationRoots() {
    LinkedHashSet result = new LinkedHashSet();
    for (OCResolveConfiguration configuration : this.myWorkspace.getConfigurations("XcodeMetaData")) {
      List allConfigurationRoots = (List)configuration.getAllCompilerSettings().flatMap((settings) -> {
        return settings.getHeadersSearchRoots().getAllRoots().stream();
      }).toList();
      result.addAll(allConfigurationRoots);
    }
    return result;
  }
  
  /**
   * Union of the Xcode-side per-configuration roots and the OC-side roots, in that order, without
   * duplicates.
   */
  @NotNull
  private Set<HeadersSearchRoot> collectAllRoots()
  {
    Set<HeadersSearchRoot> result = new LinkedHashSet<HeadersSearchRoot>();
    for (HeadersSearchRoots eachRoots : myConfigurationRootsCache.getValue().values()) {
      result.addAll(eachRoots.getAllRoots());
    }
    result.addAll(myOcConfigurationRootsCache.getValue());
    return Collections.unmodifiableSet(result);
  }
  
  /**
   * Distinct base SDKs of the loaded configurations in first-seen order.
   */
  private Set<AppleSdk> collectSdks()
  {
    LinkedHashSet<AppleSdk> result = new LinkedHashSet<AppleSdk>();
    for (XCResolveConfiguration configuration : getXCResolveConfigurations()) {
      result.add(configuration.getBuildSettings().getBaseSdk());
    }
    return Collections.unmodifiableSet(result);
  }
  
  /**
   * Requires read access. It seeds the roots info with this workspace's OC configurations and the
   * optional content root, then lets XcodeRootsCollector fill in the rest.
   */
  @NotNull
  protected OCRootsSynchronizer.RootsInfo collectRootsInfo(@Nullable File contentRoot)
  {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    List<OCResolveConfiguration> configurations = myWorkspace.getConfigurations("XcodeMetaData");
    
    OCRootsSynchronizer.RootsInfo info = createRootsInfo(configurations, ContainerUtil.createMaybeSingletonList(contentRoot), ContainerUtil.emptyList(), ContainerUtil.emptyList());
    new XcodeRootsCollector(this, info).fillRoots();
    return info;
  }
  
  /**
   * Excludes the project build directories. The recursion guard returns null if computing them
   * re-enters this method for the same object; that case is logged with a stack trace and nothing
   * is excluded.
   */
  @Override
  @NotNull
  public List<File> collectExcludeRoots(@Nullable File contentRoot)
  {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    
    Collection<File> excludedFiles = (Collection)RecursionManager.doPreventingRecursion(this, false, this::getProjectBuildDirs);
    if (excludedFiles == null)
    {
      OCLog.LOG.error("Recursion while collecting exclude roots. Please review the stacktrace for suspicious calls.", new Throwable());
      
      return ContainerUtil.emptyList();
    }
    return new ArrayList(excludedFiles);
  }
  
  /**
   * Reports source files that lie under none of the known locations: the content or project root,
   * derived data, the Xcode installation, /usr, /opt, and roots contributed through
   * XcodeMetaDataAdditionalRootsProvider.
   */
  protected Set<File> collectFilesOutsideContentRoots(@NotNull OCRootsSynchronizer.RootsInfo rootsInfo)
  {
    File projectRoot = myContentRoot != null ? myContentRoot : getProjectPath().toFile();
    
    List<File> knownXcodeRoots = Arrays.asList(new File[] { projectRoot, getDerivedDataDir(), Xcode.getInstance().getBaseFile(), new File("/usr"), new File("/opt") });
    List<File> knownRoots = ContainerUtil.concat(knownXcodeRoots, CollectionsKt.flatMap(XcodeMetaDataAdditionalRootsProvider.EP_NAME.getExtensionList(), provider -> provider.getRoots(myProject)));
    
    return OCRootsSynchronizer.collectFilesNotUnder(knownRoots, rootsInfo.sourceFiles);
  }
  
  @Override
  protected void afterUpdateContentRoots(@NotNull OCRootsSynchronizer.RootsInfo rootsInfo)
  {
    // After roots change, files outside the content roots are reported with the Xcode-specific
    // message.
    super.afterUpdateContentRoots(rootsInfo);
    reportFilesOutsideContentRoot(AppCodeBundle.message("xcode.filesOutsideProject", new Object[0]), null);
  }
  
  @Nullable
  public VirtualFile getProjectOrWorkspaceFile()
  {
    VirtualFilePointer pointer = myProjectOrWorkspaceFile;
    // Null when no pointer is set or when the pointed-to file doesn't currently exist.
    return pointer == null ? null : pointer.getFile();
  }
  
  @Nullable
  public String getProjectOrWorkspaceFilePath()
  {
    VirtualFilePointer pointer = myProjectOrWorkspaceFile;
    // Derived from the pointer URL with its scheme stripped, so the path is available even while
    // the file is missing.
    return pointer == null ? null : (String)UriUtil.splitScheme(pointer.getUrl()).second;
  }
  
  /**
   * Switches the root to the given file and reloads every parsed file. switchedOpenContainer fires
   * only when the root actually changed.
   */
  public void reopenWithProjectOrWorkspaceFile(@NotNull VirtualFile file) {
    boolean projectOrWorkspaceWasChanged = !file.equals(getProjectOrWorkspaceFile());
    setProjectOrWorkspaceFile(file);
    forceReloadProjects();
    if (projectOrWorkspaceWasChanged) {
      this.myXcodeTrackers.switchedOpenContainer();
    }
  }
  
  /**
   * Path form used by loadState, where the file may not be in the VFS yet; the pointer follows the
   * URL until it appears.
   */
  private void setProjectOrWorkspaceFile(@NotNull String path) {
    String url = VirtualFileManager.constructUrl("file", path);
    VirtualFilePointer pointer = VirtualFilePointerManager.getInstance().create(url, this, null);
    doSetProjectOrWorkspaceFile(pointer);
  }
  
  private void setProjectOrWorkspaceFile(@NotNull VirtualFile projectOrWorkspaceFile) {
    VirtualFilePointer pointer = VirtualFilePointerManager.getInstance().create(projectOrWorkspaceFile, this, null);
    doSetProjectOrWorkspaceFile(pointer);
  }
  
  /**
   * The pointer is set even when its file doesn't resolve. The project is linked to the file's
   * parent directory only when it does.
   */
  private void doSetProjectOrWorkspaceFile(@NotNull VirtualFilePointer pointer) {
    this.myProjectOrWorkspaceFile = pointer;
    VirtualFile file = pointer.getFile();
    if (file != null) {
      Path projectOrWorkspaceFile = file.toNioPath();
      linkWithProject(projectOrWorkspaceFile.getParent());
    }
  }
  
  /**
   * At startup, looks at the siblings of the root file; createWorkspaceNotificationIfNeeded keeps
   * only workspaces next to a plain project root.
   */
  private void checkForWorkspacesInProject()
  {
    if ((this.myWorkspaceNotificationsTemporaryDisabled) || (!shouldShowWorkspaceNotifications())) {
      return;
    }
    VirtualFile projectOrWorkspaceFile = getProjectOrWorkspaceFile();
    if (projectOrWorkspaceFile != null) {
      for (VirtualFile child : projectOrWorkspaceFile.getParent().getChildren()) {
        if (XcodeProjectOpenProcessorKt.getHelper().isSupportedFile(child))
        {
          createWorkspaceNotificationIfNeeded(child);
        }
      }
    }
  }
  
  private void loadWorkspaceAndProjects(boolean updateRoots, boolean shouldCheckValidity) {
    // Convenience overload: nothing is forced to reload, and changes are recorded into a fresh
    // ProjectFilesChanges.
    loadWorkspaceAndProjects(Collections.emptyList(), new ProjectFilesChanges(), updateRoots, shouldCheckValidity);
  }

  /**
   * Rebuilds WorkspaceState and publishes an event whose build-settings flag reflects what the
   * load changed. It then resets per-project references caches, renames the IDE project after the
   * root file, optionally updates roots and optionally warns about targets without a base SDK.
   * Callers run it on the EDT; the projectsChanged listener asserts write access.
   */
  private void loadWorkspaceAndProjects(@NotNull List<XCLoadable> toReload,
                                       @NotNull ProjectFilesChanges changes,
                                       boolean updateRoots,
                                        boolean shouldCheckValidity) {
    OCLog.LOG.debug("loadWorkspaceAndProjects");

    myWorkspaceState = doLoadWorkspaceAndProjects(toReload, changes);
    myXcodeTrackers.workspaceChanged(
      new XcodeProjectEventImpl(false, false, false, false, changes.areBuildSettingsChanged(), true));

    // Every parsed project drops its cached references after the new state is published, so later
    // lookups rebuild them against the new set of projects.
    synchronized (myParsedProjectFiles) {
      for (XCLoadable each : myParsedProjectFiles.values()) {
        if (each instanceof PBXProjectFile) {
          ((PBXProjectFile)each).resetReferencesCache();
        }
      }
    }

    // Unless vetoed, the project takes the root file's name without extension, for example "App"
    // for App.xcworkspace.
    if (!XcodeProjectNameUpdateVeto.Companion.isUpdateVetoed(myProject)) {
      VirtualFile projectFile = getProjectOrWorkspaceFile();
      if (projectFile != null) {
        ((ProjectEx)myProject).setProjectName(projectFile.getNameWithoutExtension());
      }
    }

    if (updateRoots) {
      OCLog.LOG.debug("Updating roots");

      // Pods library root, buck-out excludes, content root and Swift package linking are merged
      // into a single root configuration change.
      CidrRootConfiguration.getInstance(myProject).mergeConfigurationChangesDuring(() -> {
        updatePodsLibraryRoot();
        @Nullable VirtualFile newContentRoot = updateBuckRoot();
        final boolean newContentRootIsntNull = newContentRoot != null;
        OCLog.LOG.trace("New content root isn't null: " + newContentRootIsntNull);
        // A single root detected from .buckconfig replaces the content root; otherwise the
        // existing content roots are recomputed.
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

  /**
   * Hands the Swift packages embedded in the Xcode projects to the Swift package workspace.
   * Without a derived data directory nothing is linked. The build service defers a workspace
   * reopen until the package update finishes, and clears that deferral when the update reports
   * false.
   */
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
    xcodeBuildService.deferWorkspaceReopenAfterSwiftPackageUpdate();
    if (!SwiftPackageManagerWorkspace.getInstance(getProject()).updateSwiftPackageProject(swiftPackageProject)) {
      xcodeBuildService.clearDeferredWorkspaceUpdate(false);
    }
  }

  /**
   * Adds a buck-out exclude for each detected root and marks the work as done. It returns a new
   * content root only when exactly one root exists and differs from the project path. For example,
   * projects under /repo/ios with .buckconfig in /repo give /repo.
   */
  @Nullable
  private VirtualFile updateBuckRoot() {
    if (myBuckOutExcluded == Boolean.TRUE) {
      return null;
    }

    VirtualFile result = null;
    Iterator<File> roots = findBuckRoots().iterator();
    if (roots.hasNext()) {
      myBuckOutExcluded = true;
      File root = roots.next();
      if (!roots.hasNext() && !FileUtil.filesEqual(getProjectPath().toFile(), root)) {
        result = VfsUtil.findFileByIoFile(root, true);
      }
      CidrRootConfiguration rootConfiguration = CidrRootConfiguration.getInstance(myProject);
      do {
        rootConfiguration.addExcludeRoot(new File(root, "buck-out"));
      }
      while (roots.hasNext() && (root = roots.next()) != null);
    }
    return result;
  }

  /**
   * For projects whose container directory has a BUCK file, walks up to the nearest directory
   * holding .buckconfig. Directories already visited stop later walks, so ancestors shared by
   * several projects are examined once.
   */
  @NotNull
  private Set<@NotNull File> findBuckRoots() {
    Set<@NotNull File> results = FileCollectionFactory.createCanonicalFileSet();
    Set<File> processedFiles = FileCollectionFactory.createCanonicalFileSet();

    for (PBXProjectFile projectFile : getAllProjects()) {
      File curRoot = projectFile.getContainerBaseDir();
      if (new File(curRoot, "BUCK").exists()) {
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

  /**
   * With a Podfile present, the Pods project's base directory becomes a library root once,
   * recorded in myCocoaPodsProjectExcluded. Without a Podfile and with that marker set, the first
   * library root named "Pods" that no longer exists is removed and the marker cleared.
   */
  private void updatePodsLibraryRoot() {
    if (SlowOperations.allowSlowOperations(()->CocoaPodsUtils.findPodFile(myProject) != null)) {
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

    // The Pods project's first target that has build configurations supplies the candidate names.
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

    // Only configurations backed by an xcconfig file count. Ties within a group are broken
    // alphabetically, so [Release, Debug-Beta, Debug] sorts to Debug first.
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

  /**
   * Finds the root file if none is set yet, loads the root and its projects, follows linked
   * projects, reloads leftover files that weren't reached, and returns the new snapshot. A missing
   * root gives an error notification and the empty state.
   */
  @NotNull
  private WorkspaceState doLoadWorkspaceAndProjects(@NotNull List<XCLoadable> toReload, @NotNull ProjectFilesChanges changes) {
    VirtualFile rootFile = getProjectOrWorkspaceFile();

    @NonNls String key = "root file not found";
    // A previous "root file not found" error is cleared before the search repeats.
    expireNotifications(key);

    // Without a stored root, the base directory's children are searched, preferring workspaces
    // over projects. With several candidates of a type the first is used and a notification offers
    // the others.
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
        return WorkspaceState.empty();
      }

      setProjectOrWorkspaceFile(rootFile);
    }

    // The pointer exists but doesn't resolve: fall back to the last root seen. Otherwise remember
    // this one.
    if (rootFile == null) {
      rootFile = myLastKnownProjectOrWorkspaceFile;
    }
    else {
      myLastKnownProjectOrWorkspaceFile = rootFile;
    }

    // Files requested for reload, keyed by root file. Each file loaded below is removed from the
    // map, so what remains afterwards lies outside the workspace.
    Map<VirtualFile, XCLoadable> toReloadMap = ContainerUtil.map2Map(toReload,
                                                       loadable -> Pair.create(loadable.getLoadableRootFile(), loadable));

    XCWorkspaceFile workspace = null;
    List<PBXProjectFile> workspaceProjects = new SmartList<>();

    if (rootFile != null) {
      FileType type = rootFile.getFileType();
      // A project root contributes itself, plus its embedded project.xcworkspace loaded as a
      // non-root workspace, which supplies workspace settings such as build location.
      if (type == XcodeProjFileType.INSTANCE) {
        PBXProjectFile proj = loadProject(rootFile, toReloadMap.remove(rootFile) != null, changes);
        if (proj != null) {
          workspaceProjects.add(proj);

          VirtualFile workspaceFile = rootFile.findChild("project.xcworkspace");
          if (workspaceFile != null) {
            workspace = loadWorkspace(workspaceFile, false, toReloadMap.remove(workspaceFile) != null, changes);
          }
        }
      }
      else if (type == XcodeWorkspaceFileType.INSTANCE) {
        // A workspace root contributes every project item it lists. Duplicate paths are loaded
        // once, and projects that fail to load are left out.
        workspace = loadWorkspace(rootFile, true, toReloadMap.remove(rootFile) != null, changes);
        if (workspace != null) {
          Set<String> alreadyProcessed = new HashSet<>();
          for (XCWorkspaceItem each : ReadAction.compute(workspace::getAllItems)) {
            if (each.isProject()) {
              String path = each.getPath();
              if (path != null) {
                if (alreadyProcessed.add(path)) {
                  VirtualFile xcodeprojFile;
                  LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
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

    // Holds files, or paths when unresolved, that are already loaded or known missing. Seeding it
    // with the workspace projects keeps collectAllProjects from loading them a second time.
    Set<Object> alreadyReloadedOrMissingFiles = new THashSet<>();
    for (PBXProjectFile each : workspaceProjects) {
      alreadyReloadedOrMissingFiles.add(each.getXcodeProjFile());
    }

    List<PBXProjectFile> allProjects = collectAllProjects(workspaceProjects, toReloadMap.keySet(), alreadyReloadedOrMissingFiles, changes);

    // Reload out-of-workspace projects and workspaces, if any
    for (XCLoadable each : toReloadMap.values()) {
      // Changes from these out-of-workspace reloads go into a throwaway ProjectFilesChanges, so
      // they don't affect the published event.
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

  /**
   * True if any target in any loaded project has a script build phase; evaluated in a read action.
   */
  public boolean containsScriptPhase(){
    return ReadAction.compute(() -> {
      return ContainerUtil.exists(getAllProjects(), XcodeMetaData::containsScriptPhase);
    });
  }

  private static boolean containsScriptPhase(@NotNull PBXProjectFile pbxProjectFile){
    return ContainerUtil.exists(pbxProjectFile.getTargets(PBXTarget.class), target -> ProjectFileUtil.hasScriptPhases(target));
  }

  /**
   * Returns the first child of the given type, or null when there is none. With several
   * candidates, for example [A, B, C], A is used and the notification links "1" → B and "2" → C.
   */
  @Nullable
  private VirtualFile processProjectFileCandidates(VirtualFile @NotNull [] files, @NotNull @Nls String elementFoundMessage,
                                                   @NotNull @Nls String openOtherMessage, final @NotNull FileType fileType) {
    List<VirtualFile> candidates = ContainerUtil.filter(files, candidate -> fileType == candidate.getFileType());
    if (candidates.size() > 1) {
      showNotification("workspace-detected", CidrNotifications.IMPORTANT_MESSAGES.createNotification(
        elementFoundMessage,
        createAnotherProjectFileCandidatesNotificationText(candidates, openOtherMessage),
        NotificationType.INFORMATION).setListener(new NotificationListener.Adapter() {
        @Override
        public void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          // The link description is the candidate's index, matching the links built by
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
    // Links start at index 1 because candidate 0 is the one already opened.
    for (int i = 1; i < files.size(); i ++) {
      builder.appendLink(String.valueOf(i), files.get(i).getName()).br();
    }
    return builder.toString();
  }

  /**
   * Depth-first collection of workspace projects and everything they link to. The LinkedHashSet
   * keeps discovery order and drops repeats.
   */
  @NotNull
  private List<PBXProjectFile> collectAllProjects(@NotNull List<@NotNull PBXProjectFile> workspaceProjects,
                                                  @NotNull Set<@NotNull VirtualFile> toReload,
                                                  @NotNull Set<@NotNull Object> alreadyReloadedOrMissing,
                                                  @NotNull ProjectFilesChanges changes) {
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
    // A project already collected ends this branch, which also stops reference cycles between
    // projects.
    if (!result.add(project)) {
      return;
    }

    List<Pair<VirtualFile, String>> directlyLinked = ReadAction.compute(() -> {
      return project.getDirectlyLinkedProjectFilesWithPaths();
    });

    for (Pair<@Nullable VirtualFile, @NotNull String> each : directlyLinked) {
      VirtualFile file = each.first;
      String path = each.second;

      // Links are deduplicated by file, or by path when the file doesn't resolve. An unresolved
      // link is passed to loadProject, which records the path as missing.
      if (!alreadyReloadedOrMissing.add(file != null ? file : path)) {
        continue;
      }

      // A linked project is force-reloaded only when it was requested; removing it from toReload
      // keeps it out of the leftover pass in doLoadWorkspaceAndProjects.
      PBXProjectFile linkedProject = loadProject(file, path, file != null && toReload.remove(file), changes);
      if (linkedProject == null) {
        continue;
      }

      doCollectLinkedProjects(linkedProject, toReload, alreadyReloadedOrMissing, changes, result);
    }
  }

  /**
   * Creates a new loadable for a root directory; may return null or throw, and load() treats both
   * as a failed load.
   */
  private interface CreateLoadableFunction<T> {
    @Nullable
    T create(@NotNull VirtualFile file) throws IOException, InvalidSpecException;
  }

  /**
   * Loads a workspace from its contents.xcworkspacedata. When that file is missing, a root
   * workspace fails with an IOException, while an embedded one yields null quietly.
   */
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
                    if (isProjectRoot) {
                      throw fileNotFound(file.getPath() + File.separator + "contents.xcworkspacedata");
                    }
                    return null;
                  }
                });
  }

  @Nullable
  public PBXProjectFile loadProject(@NotNull VirtualFile xcodeProjFile) {
    // Public entry point: reuses an already parsed project without forcing a reload.
    return loadProject(xcodeProjFile, false, new ProjectFilesChanges());
  }

  @Nullable
  private PBXProjectFile loadProject(@NotNull VirtualFile xcodeProjFile, boolean reload, @NotNull ProjectFilesChanges changes) {
    return loadProject(xcodeProjFile, xcodeProjFile.getPath(), reload, changes);
  }

  /**
   * Loads from project.pbxproj inside the .xcodeproj directory; the project's base is the
   * directory containing the .xcodeproj.
   */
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

  /**
   * Shared loader. It refreshes the VFS, reuses or creates the parsed object under the lock, loads
   * it when new or forced, checks version compatibility, and records the outcome in
   * myParsedProjectFiles or myMissingProjectFiles. Failures show an error notification only for
   * root files.
   */
  @Nullable
  private <T extends XCLoadable> T load(@Nullable VirtualFile file,
                                        @NotNull String filePath,
                                        @NotNull Class<? extends T> loadableClass,
                                        boolean forceReload,
                                        boolean isRootWorkspaceOrProject,
                                        @NotNull ProjectFilesChanges changes,
                                        @NotNull CreateLoadableFunction<? extends T> createProject) {
    // Once initialized, loading must happen on the EDT.
    if (isInitialized()) {
      ApplicationManager.getApplication().assertIsDispatchThread();
    }
    // bring the VFS in sync with the disk before the file is parsed
    if (file != null && !isRefreshing && (!ApplicationManager.getApplication().isUnitTestMode() || ourAllowRefreshOnLoadInTests)) {
      // The refresh is skipped during VFS event processing (isRefreshing) and in unit tests unless
      // allowed. It runs synchronously with any modality so the file is current before parsing.
      ApplicationManager.getApplication().invokeAndWait(
        () -> ((TransactionGuardImpl)TransactionGuard.getInstance())
          .performUserActivity(() -> VfsUtil.markDirtyAndRefresh(false, true, true, file)),
        ModalityState.any());
    }

    synchronized (myParsedProjectFiles) {
      // One notification key per path, so a successful retry expires the previous error for the
      // same file.
      @NonNls String key = "loading " + filePath;
      expireNotifications(key);

      T result = null;
      try {
        if (file == null || !file.isValid() || !file.isDirectory()) {
          throw fileNotFound(filePath);
        }
        // An existing object of the wrong class is replaced, for example a directory parsed
        // earlier as a workspace and now requested as a project. A newly created object is always
        // loaded; an existing one only when forceReload is set.
        result = ReadAction.compute(() -> {
          XCLoadable parsedFile = myParsedProjectFiles.get(file);
          boolean actualForceReload = forceReload;
          if (parsedFile == null || !loadableClass.isInstance(parsedFile)) {
            parsedFile = createProject.create(file);
            actualForceReload = true;
          }
          if (parsedFile != null && actualForceReload) {
            parsedFile.load(changes);
          }
          return loadableClass.cast(parsedFile);
        });
      }
      catch (Exception e) {
        // In a hybrid project an unreadable file unloads the whole Xcode model and returns null
        // without recording the path as missing.
        if (XcodeHybridModelHelper.Companion.isHybrid(myProject)) {
          OCLog.LOG.info("Cannon open Xcode workspace within Hybrid project. Unloading Xcode metadata.", e);
          clearAndReset(false);
          return null;
        }
        if (isRootWorkspaceOrProject) {
          showOpeningError(key, filePath, file, false, e);
        }
      }

      // An incompatible version still keeps the parsed object. The error is shown, with an
      // open-in-Xcode link only for root files.
      if (result != null) {
        try {
          ReadAction.run(result::checkCompatibility);
        }
        catch (IncompatibleVersionException e) {
          showOpeningError(key, filePath, file, isRootWorkspaceOrProject, e);
        }
        result.lock();
        // Stored under the loadable's own root file; a successful load also removes the path from
        // the missing set.
        myParsedProjectFiles.put(result.getLoadableRootFile(), result);
        myMissingProjectFiles.remove(result.getLoadableRootFile().getPath());
      }
      else {
        // On failure any stale entry is dropped and the path is recorded as missing, so the VFS
        // listener can reload once it appears.
        myParsedProjectFiles.remove(file);
        myMissingProjectFiles.add(filePath);
      }
      return result;
    }
  }

  private static IOException fileNotFound(String filePath) {
    return new IOException("File not found: " + filePath);
  }

  @NotNull
  CidrToolEnvironment getEnvironment() {
    return myEnvironment;
  }

  @TestOnly
  Collection<VirtualFile> getParsedFiles() {
    // Copies the keys under the lock so tests get a stable snapshot.
    synchronized (myParsedProjectFiles) {
      return new HashSet<>(myParsedProjectFiles.keySet());
    }
  }

  /**
   * Logs the failure and shows an error named after the file. The exception text is cut to 500
   * characters with line breaks turned into <br>. Files that are too big get a learn-more link,
   * and the open-in-Xcode link appears only when the file is known and openInXcode is set.
   */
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
    @NlsSafe String fileName = new File(presentablePath).getName();
    showError(key, fileName, message.toString(), new NotificationListener.Adapter() {
      @Override
      protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
        switch (e.getDescription()) {
          case "open":
            Xcode.getInstance().openFileInXcode(projectFile.getPath());
            break;
          case "learn-more":
            BrowserUtil.browse("https://www.jetbrains.com/help/objc/configuring-file-size-limit.html");
            break;
          default:
            // Only the "open" and "learn-more" links are expected; any other description throws.
            throw new IllegalStateException("Unexpected hyperlink: " + e.getDescription());
        }
      }
    });
  }

  /**
   * Creates an error notification under the key. The whenExpired hook removes it from
   * myActiveNotifications by identity, so a notification closed by the user stops being tracked.
   */
  private void showError(@NotNull @NonNls String key, @NotNull @NlsContexts.NotificationTitle String title,
                         @NotNull @NlsContexts.NotificationContent String message,
                         @Nullable NotificationListener listener) {
    Notification notification = CidrNotifications.IMPORTANT_MESSAGES.createNotification(title, message, NotificationType.ERROR);
    if (listener != null) {
      notification.setListener(listener);
    }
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

  /**
   * Keys are lower-cased, so "Save" and "save" share a slot. An existing notification under the
   * key is expired first, and test listeners hear about both the new and the expired one.
   */
  private void showNotification(@NotNull @NonNls String key, @NotNull Notification notification) {
    expireNotifications(key);
    myActiveNotifications.put(StringUtil.toLowerCase(key), notification);
    notification.notify(myProject);
    myProject.getMessageBus().syncPublisher(XcodeProjectTestListener.TOPIC).notificationShown(notification);
  }

  private void expireNotifications(@NotNull @NonNls String key) {
    Notification notification = myActiveNotifications.remove(StringUtil.toLowerCase(key));
    if (notification != null) {
      notification.expire();
      myProject.getMessageBus().syncPublisher(XcodeProjectTestListener.TOPIC).notificationExpired(notification);
    }
  }

  @Nullable
  public XCWorkspaceFile getWorkspaceFile() {
    // The getters below read the current snapshot. A caller that needs consistent data across
    // several calls should read the same snapshot, because a reload can swap it between calls.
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

  /**
   * A null comparator returns the snapshot list itself; otherwise a sorted unmodifiable copy.
   */
  @NotNull
  public List<PBXProjectFile> getAllProjects(@Nullable Comparator<PBXProjectFile> comparator) {
    List<PBXProjectFile> unsorted = myWorkspaceState.myAllProjects;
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

  /**
   * Unlike findContainingProject, returns every loaded project that contains the file.
   */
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

  /**
   * References to the file from all loaded projects, concatenated in project order.
   */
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

  /**
   * Looked up in the cache built by collectReferencesToProjects; unknown or null projects give an
   * empty map.
   */
  @NotNull
  public Map<PBXProjectFile, PBXReference> findReferencingProjects(@Nullable PBXProjectFile linkedProject) {
    if (linkedProject == null) {
      return Collections.emptyMap();
    }
    return myReferenceToProjectsCache.getValue().getOrDefault(linkedProject, Collections.emptyMap());
  }

  /**
   * Picks the deepest project base directory containing the file. With bases /a and /a/sub and
   * file /a/sub/x.m, /a/sub wins because /a is its ancestor.
   */
  @Nullable
  public PBXProjectFile findClosestRootProject(@Nullable VirtualFile file) {
    if (file == null)
      return null;
    PBXProjectFile result = null;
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
    // These lookups return an empty list for a null or unknown configuration instead of null.
    List<RealFramework> result = resolveConfig == null ? null : myConfigurationFrameworksCache.getValue().get(resolveConfig);
    return result != null ? result : Collections.emptyList();
  }
  @NotNull
  public List<HeadersSearchPath> getConfigurationHeaderSearchPaths(@Nullable OCResolveConfiguration resolveConfig) {
    //noinspection ConstantConditions
    return getConfigurationHeaderSearchPaths(asXCResolveConfiguration(resolveConfig));
  }

  @NotNull
  public List<HeadersSearchPath> getConfigurationHeaderSearchPaths(@Nullable XCResolveConfiguration resolveConfig) {
    List<HeadersSearchPath> result = resolveConfig == null ? null : myConfigurationHeaderSearchPathsCache.getValue().get(resolveConfig);
    return result == null ? Collections.emptyList() : result;
  }

  /**
   * Union across all configurations without duplicates, in first-seen order.
   */
  @NotNull
  public List<HeadersSearchPath> getAllConfigurationHeaderSearchPaths() {
    LinkedHashSet<HeadersSearchPath> result = new LinkedHashSet<>();
    for (List<HeadersSearchPath> searchPaths : myConfigurationHeaderSearchPathsCache.getValue().values()) {
      result.addAll(searchPaths);
    }
    return new ArrayList<>(result);
  }

  @NotNull
  public List<HeadersSearchPath> getConfigurationSearchPaths(@Nullable XCResolveConfiguration resolveConfig) {
    List<HeadersSearchPath> result = resolveConfig == null ? null : myConfigurationSearchPathsCache.getValue().get(resolveConfig);
    return result == null ? Collections.emptyList() : result;
  }

  @NotNull
  public List<XCFramework> getXCFrameworks(@NotNull XCResolveConfiguration resolveConfiguration) {
    // Configurations with no entry give an empty list.
    var ret = myXCFrameworksCache.getValue().getOrDefault(resolveConfiguration, ContainerUtil.emptyList());
    assert ret != null;
    return ret;
  }

  @NotNull
  public Iterable<PBXTarget> getTargetDependencies(@NotNull PBXTarget target) {
    var ret = SequencesKt.asIterable(getTargetDependencySequence(target));
    assert ret != null;
    return ret;
  }

  /**
   * Walks the transitive dependency graph lazily from the given target. Each visited target must
   * be a key of the dependency cache, which holds every target of the loaded projects; the
   * assertion fails otherwise.
   */
  @NotNull
  public Sequence<PBXTarget> getTargetDependencySequence(@NotNull PBXTarget target) {
    var targetDependenciesCache = myTargetDependenciesCache.getValue();
    var ret = RecursiveSequenceGenerator.INSTANCE.iterateGraph(SequencesKt.sequenceOf(target),
                                                               true,
                                                               t -> {
                                                                 var list = targetDependenciesCache.get(t);
                                                                 assert list != null;
                                                                 return CollectionsKt.asSequence(list);
                                                               });
    assert ret != null;
    return ret;
  }

  /** Whether the platform's specs declare the architecture (a platform that declares none takes any). */
  private static boolean isPlatformArchitecture(@NotNull ApplePlatform platform, @NotNull ArchitectureValue arch) {
    return platform.getArchitectures().isEmpty() ||
           ContainerUtil.exists(platform.getArchitectures(), each -> each.getId().equals(arch.getId()));
  }

  /** The framework bundle a reference stands for, its path resolved with the configuration's settings; null for none. */
  @Nullable
  private RealFramework findFramework(@NotNull PBXReference reference, @NotNull XCResolveConfiguration configuration) {
    // For example, a reference resolving to a directory named Foo.framework qualifies, while
    // libFoo.a or a missing file gives null.
    VirtualFile file = reference.findFile(configuration.getBuildSettings());
    if (file == null || !file.isDirectory() || !"framework".equals(file.getExtension())) return null;
    return new RealFramework(myProject, file, null);
  }

  @NotNull
  public Set<AppleFramework> getReferencedFrameworks() {
    Set<AppleFramework> value = myReferencedFrameworksCache.getValue();
    assert value != null;
    return value;
  }

  @Deprecated
  @Nullable
  public AppleFramework findContainingReferencedFramework(@Nullable VirtualFile file) {
    // Returns the first referenced framework that contains the header, in the cache's order.
    if (file == null) return null;
    for (AppleFramework framework : getReferencedFrameworks()) {
      if (framework.containsHeader(file)) return framework;
    }
    return null;
  }

  @Nullable
  public LocalFramework findWorkspaceFramework(@Nullable String name) {
    if (name == null) return null;
    for (LocalFramework framework : getWorkspaceFrameworks()) {
      if (name.equals(framework.getName())) return framework;
    }
    return null;
  }

  @Nullable
  public AppleFramework findContainingWorkspaceFramework(@Nullable VirtualFile file) {
    if (file == null) return null;
    for (LocalFramework framework : getWorkspaceFrameworks()) {
      if (framework.containsHeader(file)) return framework;
    }
    return null;
  }

  /**
   * Reads the roots from the OC configuration's compiler settings for the given language kind, not
   * from the Xcode-side cache.
   */
  @NotNull
  public HeadersSearchRoots getAllConfigurationRoots(@Nullable OCResolveConfiguration resolveConfig, @NotNull OCLanguageKind languageKind) {
    if (resolveConfig == null) return HeadersSearchRoots.EMPTY;

    HeadersSearchRoots headersSearchRoots = resolveConfig.getCompilerSettings(languageKind).getHeadersSearchRoots();
    assert headersSearchRoots != null;
    return headersSearchRoots;
  }

  @NotNull
  public HeadersSearchRoots getConfigurationRoots(@Nullable XCResolveConfiguration resolveConfig) {
    // Xcode-side roots for the configuration; null or unknown configurations give EMPTY.
    if (resolveConfig == null) return HeadersSearchRoots.EMPTY;

    HeadersSearchRoots roots = myConfigurationRootsCache.getValue().get(resolveConfig);
    return roots == null ? HeadersSearchRoots.EMPTY : roots;
  }


  @NotNull
  public Collection<VirtualFile> getSourceFiles() {
    // Every source file belonging to any target.
    final Set<VirtualFile> files = mySourceFilesCache.getValue().first.keySet();
    assert files != null;
    return files;
  }

  @NotNull
  public Collection<VirtualFile> getSourceFilesByBuildConfiguration(@NotNull XCBuildConfiguration config) {
    final List<VirtualFile> files = ContainerUtil.notNullize(mySourceFilesCache.getValue().second.get(config));
    assert files != null;
    return files;
  }

  @NotNull
  public Collection<HeadersSearchRoot> getAllRoots() {
    Collection<HeadersSearchRoot> value = myAllRootsCache.getValue();
    assert value != null;
    return value;
  }

  /**
   * True when the file appears in a build phase other than Sources in any target containing it,
   * for example a header in a Headers or Copy Files phase.
   */
  public boolean isFromNonSourceBuildPhase(@Nullable VirtualFile file) {
    if (file == null) return false;
    List<PBXTarget> targets = getTargetsForFile(file, null);
    for (PBXTarget target : targets) {
      for (PBXBuildPhase phase : target.getBuildPhases()) {
        if (phase instanceof PBXSourcesBuildPhase) continue;

        for (PBXBuildFile buildFile : phase.getFiles()) {
          if (file.equals(buildFile.findFile())) return true;
        }
      }
    }
    return false;
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargets(@Nullable Class<T> clazz) {
    List<T> ret = getTargets(null, clazz);
    assert ret != null;
    return ret;
  }

  /**
   * Targets of all projects, optionally with the projects sorted first. A null class appears to
   * select all targets, as collectSourceFiles relies on.
   */
  @NotNull
  public <T extends PBXTarget> List<T> getTargets(@Nullable Comparator<PBXProjectFile> projectsSorter,
                                                  @Nullable Class<T> clazz) {
    var ret = CollectionsKt.flatMap(getAllProjects(projectsSorter), x -> {
      var ret1 = x.getTargets(clazz);
      assert ret1 != null;
      return ret1;
    });
    assert ret != null;
    return ret;
  }

  @NotNull
  public <T extends PBXTarget> List<T> findTargets(@Nullable String name, @Nullable Class<T> clazz) {
    final List<T> result = new SmartList<>();
    for (PBXProjectFile each : getAllProjects()) {
      ContainerUtil.addIfNotNull(result, each.findTarget(name, clazz));
    }
    final List<T> list = Collections.unmodifiableList(result);
    assert list != null;
    return list;
  }

  @NotNull
  public List<PBXNativeTarget> getExecutableTargets() {
    // Native targets that report themselves executable, in project and target order.
    final List<PBXNativeTarget> targets = getTargets(PBXNativeTarget.class);
    final List<PBXNativeTarget> result = new ArrayList<>(targets.size());
    for (PBXNativeTarget each : targets) {
      if (each.isExecutable()) {
        result.add(each);
      }
    }
    final List<PBXNativeTarget> list = Collections.unmodifiableList(result);
    assert list != null;
    return list;
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargetsForFile(@Nullable VirtualFile file, @Nullable Class<T> clazz) {
    final List<T> targetsForFile = getTargetsForFile(file, clazz, false);
    assert targetsForFile != null;
    return targetsForFile;
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargetsForFile(@Nullable VirtualFile file,
                                                         @Nullable Class<T> clazz,
                                                         boolean effectiveValues) {
    // Concatenates per-project results; effectiveValues is passed through to each project.
    var ret = CollectionsKt.flatMap(getAllProjects(), x -> {
      var ret1 = x.getTargetsForFile(file, clazz, effectiveValues);
      assert ret1 != null;
      return ret1;
    });
    assert ret != null;
    return ret;
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildsConfigurationsForFile(@Nullable VirtualFile sourceFile) {
    // Looked up in the source-file cache; null or unknown files give an empty list.
    List<XCBuildConfiguration> result = sourceFile == null ? null : mySourceFilesCache.getValue().first.get(sourceFile);
    return result != null ? result : Collections.emptyList();
  }

  @NotNull
  ImmutableCollection<XCResolveConfiguration> getXCResolveConfigurations() {
    // The loaded table's values, that is, configurations that passed the unloaded-context
    // settings.
    var ret = myResolveConfigurationsCache.getValue().getLoaded().values();
    assert ret != null;
    return ret;
  }

  @NotNull
  ImmutableMap<DestinationPair, XCResolveConfiguration> getResolveConfigurationsMap(@NotNull XCBuildConfiguration config) {
    // The row of the loaded table; a build configuration with no loaded destinations gives an
    // empty map.
    var ret = myResolveConfigurationsCache.getValue().getLoaded().row(config);
    assert ret != null;
    return ret;
  }

  @NotNull
  ImmutableCollection<OCUnloadedResolveContext> getUnloadedContextsMap(@NotNull XCBuildConfiguration config) {
    // A missing key gives an empty collection from the set multimap.
    var ret = myResolveConfigurationsCache.getValue().getUnloaded().get(config);
    assert ret != null;
    return ret;
  }

  @NotNull
  ImmutableCollection<OCUnloadedResolveContext> getAllUnloadedContexts() {
    var ret = myResolveConfigurationsCache.getValue().getUnloaded().values();
    assert ret != null;
    return ret;
  }

  /**
   * Pairs each loaded configuration's id and settings with the targets whose configuration of the
   * same name is that very object, compared by identity.
   */
  @NotNull
  public List<BuildSettingsAndTargets> getBuildSettingsAndTargets() {
    ImmutableCollection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    List<BuildSettingsAndTargets> ret = ContainerUtil.map(configurations, configuration -> {
      List<PBXTarget> targetList = ContainerUtil.filter(getTargets(null),
                                          target -> configuration.getBuildConfiguration() == target.getBuildConfigurationByName(configuration
                                                                                                                 .getBuildConfiguration()
                                                                                                                 .getName()));
      return new BuildSettingsAndTargets(configuration.getUniqueId(), targetList, configuration.getBuildSettings());
    });
    assert ret != null;
    return ret;
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildConfigurations() {
    var ret = CollectionsKt.flatMap(getTargets(PBXTarget.class), x -> x.getBuildConfigurations());
    assert ret != null;
    return ret;
  }

  @Contract("null -> null")
  public @Nullable XCBuildConfiguration getBuildConfigurationFor(@Nullable OCResolveConfiguration resolveConfiguration) {
    return getBuildConfigurationFor(asXCResolveConfiguration(resolveConfiguration));
  }

  @Contract("null -> null")
  public @Nullable DestinationPair getDestinationPairFor(@Nullable OCResolveConfiguration resolveConfiguration) {
    var config = asXCResolveConfiguration(resolveConfiguration);
    return config != null ? config.getDestinationPair() : null;
  }

  @Contract("null -> null; !null -> !null")
  public @Nullable XCBuildConfiguration getBuildConfigurationFor(@Nullable XCResolveConfiguration config) {
    return config != null ? config.getBuildConfiguration() : null;
  }

  /**
   * Returns the interned configuration for the pair and creates it on first request. Recomputing
   * the resolve cache therefore yields the same objects, which keeps the OC-side mapping and the
   * id-keyed lookups stable.
   */
  @NotNull
  private XCResolveConfiguration createResolveConfiguration(@NotNull XCBuildConfiguration buildConfig, @NotNull DestinationPair resolveInfo) {
    synchronized (myResolveConfigStore) {
      var configuration =
        myResolveConfigStore
        .computeIfAbsent(buildConfig, c -> new HashMap<>())
        .computeIfAbsent(resolveInfo, r -> new XCResolveConfiguration(buildConfig, r.getSdk(), r.getArchitecture()));
      assert configuration != null;
      return configuration;
    }
  }

  public static boolean isEffectivePlatformEnabled() {
    return ourEffectivePlatformEnabled;
  }

  public static boolean isEffectivePlatformForceAll() {
    return ourEffectivePlatformForceAll;
  }

  /**
   * Warning: The method is for tests only!
   */
  @ApiStatus.Internal
  public static void setEffectivePlatformEnabled(boolean effectivePlatform,
                                                 @NotNull Disposable testRootDisposable) {
    // Restored from the registry when the test's disposable is disposed.
    ourEffectivePlatformEnabled = effectivePlatform;

    Disposer.register(testRootDisposable, () -> ourEffectivePlatformEnabled = Registry.is("appcode.resolve.effective.platform", true));
  }

  @ApiStatus.Internal
  public static void setEffectivePlatformForceAll(boolean effectivePlatformForceAll) {
    ourEffectivePlatformForceAll = effectivePlatformForceAll;
  }

  /**
   * Splits every build configuration's destinations into loaded resolve configurations and
   * unloaded contexts, following XCUnloadedResolveContextsSettings. A configuration with no
   * destinations gets one configuration under DestinationPair.EMPTY.
   */
  @NotNull
  private ResolveConfigurations collectResolveConfigurations() {
    var unloadedSettings = XCUnloadedResolveContextsSettings.getInstance(myProject).getState();
    ImmutableSetMultimap.Builder<XCBuildConfiguration, OCUnloadedResolveContext> unloaded = ImmutableSetMultimap.builder();
    ImmutableTable.Builder<XCBuildConfiguration, DestinationPair, XCResolveConfiguration> configs = ImmutableTable.builder();
    enumerateResolveContexts().forEach(pair -> {
      var buildConfig = pair.first;
      var sdkArchs = pair.second;
      if (sdkArchs.isEmpty()) {
        configs.put(buildConfig, DestinationPair.EMPTY, createResolveConfiguration(buildConfig, DestinationPair.EMPTY));
        return;
      }

      for (var e : sdkArchs.asMap().entrySet()) {
        AppleSdk sdk = e.getKey();
        ImmutableCollection<ArchitectureValue> archs = (ImmutableCollection<ArchitectureValue>)e.getValue();

        // A disabled SDK unloads all of its architectures. When restrictArchs is off, archsToLoad
        // stays null and every architecture of a loaded SDK loads.
        boolean sdkLoaded = unloadedSettings.loadedSdks.shouldLoad(sdk);
        Collection<ArchitectureValue> archsToLoad =
          sdkLoaded && unloadedSettings.restrictArchs
          ? sdk.isDevice()
            ? unloadedSettings.loadedArchs.getArchsToLoad(archs.asList())
            : unloadedSettings.loadedHostArchs.getArchsToLoad(archs.asList())
          : null;

        for (var arch : archs) {
          if (sdkLoaded && (archsToLoad == null || archsToLoad.contains(arch))) {
            DestinationPair info = new DestinationPair(sdk, arch);
            configs.put(buildConfig, info, createResolveConfiguration(buildConfig, info));
          }
          else {
            // The last flag records whether the SDK as a whole was unloaded, as opposed to just
            // this architecture.
            unloaded.put(buildConfig, new XCUnloadedResolveContext(buildConfig, sdk, arch, !sdkLoaded));
          }
        }
      }
    });
    return new ResolveConfigurations(configs.build(), unloaded.build());
  }

  @NotNull
  private Map<String, XCResolveConfiguration> collectResolveConfigurationsById() {
    // Keyed by each configuration's unique id, for getConfigurationById.
    final Map<String, XCResolveConfiguration> map =
      ContainerUtil.newMapFromValues(getXCResolveConfigurations().iterator(), XCResolveConfiguration::getUniqueId);
    return map;
  }

  /**
   * Lazily maps every distinct build configuration to its SDK/architecture multimap; requires read
   * access. The processedConfigs set is filled while the stream is consumed, so a configuration
   * listed under several targets appears once. With the effective platform disabled the multimap
   * is empty.
   */
  @NotNull
  public Stream<Pair<XCBuildConfiguration, ImmutableMultimap<AppleSdk, ArchitectureValue>>> enumerateResolveContexts() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    final Set<XCBuildConfiguration> processedConfigs = new HashSet<>();
    final List<XCBuildConfiguration> allBuildConfigs = getBuildConfigurations();
    final Stream<Pair<XCBuildConfiguration, ImmutableMultimap<AppleSdk, ArchitectureValue>>> stream = allBuildConfigs.stream().map(
      buildConfig -> {
        if (!processedConfigs.add(buildConfig)) {
          return null;
        }

        final ImmutableMultimap.Builder<AppleSdk, ArchitectureValue> sdkArchs = ImmutableSetMultimap.builder();
        if (isEffectivePlatformEnabled()) {
          // Every configuration reached here came from a target, so it has at least one.
          assert !buildConfig.getTargets().isEmpty();

          final Collection<ResolveDestination> destinations = AppCodeBuildConfigurationHelper.collectPossibleDestinations(
            buildConfig, ResolveDestination.Factory.INSTANCE
          );
          destinations.forEach(destination ->
                                 sdkArchs.putAll(destination.getSdk(), destination.getResolveArchitectures())
          );

          // Force-all adds, for each available SDK of the supported platforms, the valid
          // architectures from the raw build settings. Simulator SDKs use their simulator form of
          // those architectures, and architectures the platform doesn't declare are dropped.
          if (isEffectivePlatformForceAll() && !destinations.isEmpty()) {
            final XCBuildSettings buildSettings = XCBuildSettings.getRawBuildSettings(buildConfig);

            final AppleSdk baseSdk = buildSettings.getBaseSdk();
            if (baseSdk != null) {
              final Set<ArchitectureValue> validArchs = buildSettings.getValidArchitectureBuildSetting().getArchitectures();

              AppCodeBuildConfigurationHelper.getAvailableSdksForSupportedPlatforms(buildConfig, baseSdk)
                .forEach(sdk -> {
                  final ApplePlatform platform = sdk.getPlatform();

                  Set<ArchitectureValue> archs = (platform.isSimulator() ? ArchitectureValues.getSimulatorBuildArchs(validArchs) : validArchs);
                  archs = Sets.filter(archs, arch -> isPlatformArchitecture(platform, arch));

                  sdkArchs.putAll(sdk, archs);
                });
            }
          }
        }

        return Pair.<XCBuildConfiguration, ImmutableMultimap<AppleSdk, ArchitectureValue>>create(buildConfig, sdkArchs.build());
      }
    ).filter(Objects::nonNull);
    return stream;
  }

  /**
   * Returns the entry for the key, or the row's first value when the key is null or absent. For
   * example, asking for an SDK/arch pair the target doesn't build falls back to its first
   * configuration.
   */
  @Nullable
  private static <K, V> V getOrFirstValue(@NotNull Map<?, V> row, @Nullable K key) {
    final V value = key != null ? row.get(key) : null;
    return value != null ? value : ContainerUtil.getFirstItem(row.values());
  }

  /**
   * Picks the configuration matching the destination of the selected resolve configuration, or
   * else of the active execution target, or else the first one.
   */
  @Nullable
  private XCResolveConfiguration getResolveConfigurationImpl(@NotNull XCBuildConfiguration config) {
    final OCResolveConfiguration selectedConfig = OCWorkspaceRunConfigurationListener.getSelectedResolveConfiguration(getProject());
    DestinationPair destinationPair = getDestinationPair(selectedConfig);
    if (destinationPair == null) {
      ExecutionTarget activeTarget = ExecutionTargetManager.getInstance(getProject()).getActiveTarget();
      BuildDestination destination = AppCodeExecutionTarget.getDestination(activeTarget);
      if (destination != null) {
        destinationPair = new DestinationPair(destination.getSdk(), destination.getRunArchitecture());
      }
    }

    return getOrFirstValue(getResolveConfigurationsMap(config), destinationPair);
  }

  @Nullable
  @Contract("null -> null")
  public DestinationPair getDestinationPair(@Nullable final OCResolveConfiguration configuration) {
    if (configuration == null) return null;
    XCResolveConfiguration xcResolveConfiguration = asXCResolveConfiguration(configuration);
    return xcResolveConfiguration != null ? xcResolveConfiguration.getDestinationPair() : null;
  }

  @Nullable
  public XCResolveConfiguration getConfigurationById(@NotNull String id) {
    // Uses the id-keyed cache; unknown ids give null.
    return myResolveConfigurationsByIdCache.getValue().get(id);
  }

  @Nullable
  public OCResolveConfiguration getResolveConfiguration(@NotNull XCBuildConfiguration config, @NotNull BuildDestination destination) {
    // Converts the build destination into a DestinationPair using its run architecture.
    return asOCResolveConfiguration(getResolveConfiguration(config, new DestinationPair(destination.getSdk(), destination.getRunArchitecture())));
  }

  @Nullable
  public XCResolveConfiguration getResolveConfiguration(@NotNull XCBuildConfiguration config, final @Nullable DestinationPair destinationPair) {
    final ImmutableMap<DestinationPair, XCResolveConfiguration> configurationsMap = getResolveConfigurationsMap(config);
    return getOrFirstValue(configurationsMap, destinationPair);
  }

  @NotNull
  public Collection<OCResolveConfiguration> getAllResolveConfigurationsFor(@NotNull XCBuildConfiguration config) {
    final Collection<OCResolveConfiguration> resolveConfigurationCollection = getAllResolveConfigurations(config);
    return resolveConfigurationCollection;
  }


  @NotNull
  public Collection<OCResolveConfiguration> getAllResolveConfigurations(@NotNull XCBuildConfiguration config) {
    // Only configurations the synchronizer has turned into OC configurations are returned; others
    // are dropped.
    final List<OCResolveConfiguration> list = ContainerUtil
      .mapNotNull(getResolveConfigurationsMap(config).values(), myOCWorkspaceSynchronizer::asOCResolveConfiguration);
    return list;
  }

  @Nullable
  @Contract("null -> null")
  private XCResolveConfiguration asXCResolveConfiguration(@Nullable final OCResolveConfiguration config) {
    if (config == null) {
      return null;
    }
    return myOCWorkspaceSynchronizer.asXCResolveConfiguration(config);
  }

  @Nullable
  @Contract("null -> null")
  OCResolveConfiguration asOCResolveConfiguration(@Nullable final XCResolveConfiguration config) {
    if (config == null) {
      return null;
    }
    return myOCWorkspaceSynchronizer.asOCResolveConfiguration(config);
  }

  @Nullable
  @Contract("null -> null")
  public XCBuildSettings getBuildSettings(@Nullable final OCResolveConfiguration config) {
    if (config == null) {
      return null;
    }
    final XCResolveConfiguration xcResolveConfig = myOCWorkspaceSynchronizer.asXCResolveConfiguration(config);
    return xcResolveConfig != null ? xcResolveConfig.getBuildSettings() : null;
  }

  @Nullable
  @Contract("null -> null")
  public PBXTarget getTargetFor(@Nullable final OCResolveConfiguration configuration) {
    XCBuildConfiguration config = getBuildConfigurationFor(configuration);
    return config != null ? config.getTarget() : null;
  }

  @Nullable
  @Contract("null -> null")
  public PBXTarget getTargetFor(@Nullable final XCResolveConfiguration configuration) {
    XCBuildConfiguration config = getBuildConfigurationFor(configuration);
    return config != null ? config.getTarget() : null;
  }

  public Set<AppleSdk> getSdks() {
    return myWorkspaceSdksCache.getValue();
  }

  public boolean shouldUseDerivedBuildLocation() {
    // Derived location unless the settings say the target decides; a null answer counts as
    // derived.
    return Boolean.TRUE != getBuildLocationSettings().isDeterminedByTarget();
  }

  public boolean shouldUseLegacyBuildSystem() {
    final XCWorkspaceFile workspaceFile = getWorkspaceFile();
    // Without a workspace file the default build system type is used; the legacy system means type
    // Original.
    final XcodeBuildSystemType buildSystemType =
      (workspaceFile != null ? workspaceFile.getBuildSystemType() : XcodeBuildSystemType.defaultBuildSystemType());

    return XcodeBuildSystemType.Original == buildSystemType;
  }

  @Nullable
  public File getWorkspaceDerivedDataDir() {
    return getBuildLocationSettings().getWorkspaceDerivedDataDir(this);
  }

  @Nullable
  public File getDerivedBuildOrProductsDir() {
    // With a custom location that has no common build directory, the products path is used
    // instead.
    final BuildLocation settings = getBuildLocationSettings();
    File buildDirectory = settings.getCommonBuildDirectory(this);
    if (buildDirectory == null && settings.getType() == BuildLocation.Type.CUSTOM_LOCATION) {
      // custom location without a common build directory: fall back to the products path
      buildDirectory = settings.getProductsPath(this);
    }
    return buildDirectory;
  }

  @Nullable
  public File getDerivedProductsBuildDir() {
    return getBuildLocationSettings().getProductsPath(this);
  }

  @Nullable
  public File getDerivedIntermediatesBuildDir() {
    return getBuildLocationSettings().getIntermediatesPath(this);
  }

  @Nullable
  public File getDerivedProductsBuildIndexDir() {
    // Before Xcode 13 the plain build directories double as index directories.
    if (Xcode.getInstance().getVersion().lessThan(13)) {
      // before Xcode 13 the index dir is the plain products build dir
      return getDerivedProductsBuildDir();
    }

    return getBuildLocationSettings().getProductsBuildIndexPath(this);
  }

  @Nullable
  public File getDerivedIntermediatesIndexDir() {
    if (Xcode.getInstance().getVersion().lessThan(13)) {
      return getDerivedIntermediatesBuildDir();
    }
    return getBuildLocationSettings().getIntermediatesIndexPath(this);
  }

  /**
   * Workspace build location settings win unless absent or set to use the app preferences, in
   * which case Xcode's global setting applies. The same scheme drives getDerivedDataLocation
   * below.
   */
  @NotNull
  public BuildLocation getBuildLocationSettings() {
    BuildLocation result = null;
    final XCWorkspaceFile workspace = getWorkspaceFile();
    if (workspace != null) {
      result = workspace.getBuildLocationSettings();
    }
    if (result == null || result.getType() == BuildLocation.Type.USE_APP_PREFERENCES) {
      result = XcodeEx.getInstance().getBuildLocation();
    }
    final BuildLocation location = result;
    return location;
  }

  @Nullable
  public BuildLocationPaths getDerivedBuildLocationPaths() {
    // Null when the build location isn't derived.
    return shouldUseDerivedBuildLocation() ? getBuildLocationSettings().new Holder(this) : null;
  }

  @NotNull
  public File getDerivedDataDir() {
    File derivedDataPath = getDerivedDataLocation().getDerivedDataPath(this);
    return derivedDataPath;
  }

  @NotNull
  public File getDerivedDataSubFile(@NotNull String relativePath) {
    return new File(getDerivedDataDir(), relativePath);
  }

  @NotNull
  public DerivedDataLocation getDerivedDataLocation() {
    DerivedDataLocation result = null;
    final XCWorkspaceFile workspace = getWorkspaceFile();
    if (workspace != null) {
      result = workspace.getDerivedDataLocationSettings();
    }
    // A missing or DEFAULT workspace setting falls back to Xcode's global derived data location.
    if (result == null || result.getType() == DerivedDataLocation.Type.DEFAULT) {
      result = XcodeEx.getInstance().getDerivedDataLocation();
    }
    final DerivedDataLocation location = result;
    return location;
  }

  private static <E> void addToBuilderIfNotNull(@NotNull ImmutableCollection.Builder<E> builder, @Nullable E element) {
    if (element != null) {
      builder.add(element);
    }
  }

  /**
   * Adds the workspace derived data, products, intermediates and intermediates index directories
   * plus the Swift package build root, skipping nulls.
   */
  @NotNull
  private <T extends ImmutableCollection.Builder<File>> T addProjectBuildDirs(@NotNull T builder) {
    addToBuilderIfNotNull(builder, getWorkspaceDerivedDataDir());
    addToBuilderIfNotNull(builder, getDerivedProductsBuildDir());
    addToBuilderIfNotNull(builder, getDerivedIntermediatesBuildDir());
    addToBuilderIfNotNull(builder, getDerivedIntermediatesIndexDir());
    addToBuilderIfNotNull(builder, SwiftPackageManagerWorkspace.getInstance(myProject).getBuildRoot());

    return builder;
  }

  @NotNull
  public Collection<File> getProjectBuildDirs() {
    // Duplicates collapse in the set; the expected size is only a capacity hint.
    final ImmutableSet<File> set = addProjectBuildDirs(ImmutableSet.<File>builderWithExpectedSize(3)).build();
    return set;
  }

  /**
   * Adds OBJROOT and SYMROOT of each loaded configuration, then the project build directories,
   * without duplicates.
   */
  @NotNull
  public Collection<File> getAllBuildDirs() {
    final Collection<XCResolveConfiguration> configs = getXCResolveConfigurations();
    final ImmutableCollection.Builder<File> builder = ImmutableSet.builderWithExpectedSize(3 + 2 * configs.size());

    for (XCResolveConfiguration eachConfig : configs) {
      final XCBuildSettings buildSettings = eachConfig.getBuildSettings();

      addToBuilderIfNotNull(builder, buildSettings.getBuildSetting("OBJROOT").getAbsoluteFile());
      addToBuilderIfNotNull(builder, buildSettings.getBuildSetting("SYMROOT").getAbsoluteFile());
    }

    ImmutableCollection<File> collection = addProjectBuildDirs(builder).build();
    return collection;
  }


  /**
   * Writes the base state, the root path (even if the file is currently missing), and the three
   * flags. Null flags are omitted, so they read back as null.
   */
  @Override
  public Element getState() {
    Element state = getBaseState().createElement();

    String f = getProjectOrWorkspaceFilePath();

    if (f != null) {
      state.setAttribute("PROJECT_FILE", f);
    }

    writeBooleanAttributeValue(state, "SHOW_WORKSPACE_NOTIFICATIONS", myShouldShowWorkspaceNotifications);
    writeBooleanAttributeValue(state, "COCOAPODS_PROJECT_EXCLUDED", myCocoaPodsProjectExcluded);
    writeBooleanAttributeValue(state, "BUCK_OUT_EXCLUDED", myBuckOutExcluded);

    return state;
  }

  /**
   * Restores the base state, root pointer and flags, then loads the projects. Before
   * initialization no roots are updated; afterwards the load runs in a write action with roots
   * updated. Neither case checks target validity.
   */
  @Override
  public void loadState(@NotNull Element state) {
    if (!shouldLoadWorkspaceForProject()) return;

    loadBaseState(CidrWorkspace.State.loadStateElement(state));

    final String file = state.getAttributeValue("PROJECT_FILE");
    if (file != null) {
      setProjectOrWorkspaceFile(file);
    }

    myShouldShowWorkspaceNotifications = readBooleanAttributeValue(state, "SHOW_WORKSPACE_NOTIFICATIONS");
    myCocoaPodsProjectExcluded = readBooleanAttributeValue(state, "COCOAPODS_PROJECT_EXCLUDED");
    myBuckOutExcluded = readBooleanAttributeValue(state, "BUCK_OUT_EXCLUDED");

    if (!isInitialized()) {
      loadWorkspaceAndProjects(false, false);
    }
    else {
      WriteAction.run(() -> loadWorkspaceAndProjects(true, false));
    }
  }

  public void initializeComponent() {
    // Marks creation for getInstanceIfCreated and isCreated.
    XcodeMetaDataInitializationService.getInstance(myProject).notifyCreated();
  }

  @Nullable
  private static Boolean readBooleanAttributeValue(final @NotNull Element state, final @NonNls @NotNull String attname) {
    final String value = state.getAttributeValue(attname);
    // An absent attribute stays null; otherwise Boolean.valueOf, which is true only for "true"
    // ignoring case.
    return value == null ? null : Boolean.valueOf(value);
  }

  private static void writeBooleanAttributeValue(@NotNull Element state, @NonNls @NotNull String attname, final @Nullable Boolean value) {
    if (value != null) {
      state.setAttribute(attname, value.toString());
    }
  }

  /**
   * Writes all project files and shows one error listing the paths that failed, if any, replacing
   * the previous save error.
   */
  public void save() {
    @NonNls final String notificationKey = "save";
    expireNotifications(notificationKey);

    final List<String> failedToSavePaths = tryToSave();

    if (failedToSavePaths.isEmpty()) return;

    final StringBuilder builder = new StringBuilder();
    for (final String each : failedToSavePaths) {
      builder.append("\n\t").append(each);
    }

    final String message;
    // The plural message is chosen for more than one failure.
    if (failedToSavePaths.size() > 1) {
      message = AppCodeBundle.message("notification.content.project.files.cannot.be.saved", builder);
    }
    else {
      message = AppCodeBundle.message("notification.content.project.file.cannot.be.saved", builder);
    }

    showError(notificationKey, AppCodeBundle.message("notification.title.error.writing.file"), message, null);
  }

  /**
   * Saves every project while isSavingProjects suppresses the VFS content-change handling. An
   * IOException for one file is logged and doesn't stop the others.
   */
  private List<String> tryToSave() {
    final List<String> failedToSavePaths = new ArrayList<>();
    isSavingProjects = true;
    try {
      for (PBXProjectFile each : getAllProjects()) {
        try {
          each.save();
        }
        catch (IOException e) {
          OCLog.LOG.info(e);
          failedToSavePaths.add(each.getPBXProjFile().getPath());
        }
      }
    }
    finally {
      isSavingProjects = false;
    }
    return failedToSavePaths;
  }


  /**
   * Queues the reload so it is serialized with OC synchronization tasks. The task only hops to the
   * EDT and waits for forceReloadProjects there.
   */
  private void reloadProjects(@NotNull List<XCLoadable> changedFiles, boolean missingFilesChanged) {
    if (changedFiles.isEmpty() && !missingFilesChanged) {
      return;
    }

    myReloadsQueue.run(new Task.Backgroundable(myProject, AppCodeBundle.message("reloading.xcode.projects"), false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        ApplicationManager.getApplication().invokeAndWait(() -> forceReloadProjects(changedFiles, missingFilesChanged));
      }
    });
  }

  @TestOnly
  public void forceReloadProjects() {
    // Reloads every parsed file, not just changed ones.
    forceReloadProjects(new ArrayList<>(myParsedProjectFiles.values()), false);
  }

  @TestOnly
  public void setForceAsyncInTests(boolean value, @NotNull Disposable disposableParent) {
    myReloadsQueue.setForceAsyncInTests(value, disposableParent);
  }

  /**
   * On the EDT, enqueues a marker task and pumps UI events until it runs. The queue runs tasks in
   * order, so earlier reloads have finished by then. Under a write action it doesn't wait. Other
   * threads block until the queue drains.
   */
  @TestOnly
  public void waitForReload() {
    Application application = ApplicationManager.getApplication();
    if (application.isDispatchThread()) {
      // to avoid locking under write lock
      if (!application.isWriteAccessAllowed()) {
        Semaphore s = new Semaphore(1);
        myReloadsQueue.run(new Task.Backgroundable(myProject, AppCodeBundle.message("progress.title.xcode.project.wait.for.reload")) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            s.up();
          }
        });

        while (!s.waitFor(50)) {
          UIUtil.dispatchAllInvocationEvents();
        }
      }
      else {
        OCLog.LOG.debug("Not waiting for myReloadsQueue under a write action");
      }
    }
    else {
      myReloadsQueue.waitForTasksToFinish();
    }
  }

  /**
   * Reloads the given files inside a write action. Afterwards it publishes an event marking the
   * first four kinds of change with isReloadingProjects set, so the workspaceChanged listener
   * doesn't reload again.
   */
  private void forceReloadProjects(@NotNull final List<XCLoadable> changedFiles, final boolean missingFilesChanged) {
    ApplicationManager.getApplication().runWriteAction(() -> {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        // In unit-test mode, test listeners are told which files are about to reload and whether
        // missing files triggered it.
        XcodeProjectTestListener testListener = myProject.getMessageBus().syncPublisher(XcodeProjectTestListener.TOPIC);
        if (missingFilesChanged) {
          testListener.missingFilesWillReload();
        }

        if (!changedFiles.isEmpty()) {
          testListener.projectWillReload(ContainerUtil.map(changedFiles, file -> file.getLoadableRootFile()));
        }
      }

      ProjectFilesChanges changes = new ProjectFilesChanges();
      loadWorkspaceAndProjects(changedFiles, changes, true, true);
      isReloadingProjects = true;
      try {
        myXcodeTrackers.workspaceChanged(new XcodeProjectEventImpl(true, true, true, true, false, false));
      }
      finally {
        isReloadingProjects = false;
      }
    });
  }

  /**
   * One entry per target that has at least one configuration without a base SDK in its raw
   * settings, sorted by target name. Requires read access.
   */
  @NotNull
  ArrayList<Pair<PBXProjectFile, PBXTarget>> collectTargetsWithoutBaseSDK() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    ArrayList<Pair<PBXProjectFile, PBXTarget>> targetList = new ArrayList<>();
    for (PBXProjectFile pbxProject : getAllProjects()) {
      for (PBXTarget target : pbxProject.getTargets(null)) {
        for (XCBuildConfiguration configuration : target.getBuildConfigurations()) {
          if (XCBuildSettings.getRawBuildSettings(configuration).getBaseSdk() == null) {
            targetList.add(Pair.create(pbxProject, target));
            break;
          }
        }
      }
    }

    targetList.sort(Comparator.comparing(p -> p.second.getName()));

    return targetList;
  }

  @NotNull
  public String getModuleCachePath() {
    // Module cache directory inside derived data, as an absolute path.
    return getDerivedDataSubFile("ModuleCache.noindex").getAbsolutePath();
  }

  /**
   * Shows, or replaces, a warning listing targets without a base SDK, each with a link to its
   * settings. It expires the warning when none remain or Xcode isn't installed.
   */
  private void checkTargetsValidity() {
    ArrayList<Pair<PBXProjectFile, PBXTarget>> targetList = collectTargetsWithoutBaseSDK();

    if (targetList.isEmpty() || !Xcode.getInstance().isInstalled()) {
      expireNotifications("no-base-sdk");
      return;
    }

    HtmlBuilder contents = new HtmlBuilder();
    contents.append(AppCodeBundle.message("some.targets.do.not.have.their.base.sdk.configured.properly"));
    contents.br();

    for (int i = 0; i < targetList.size(); i++) {
      Pair<PBXProjectFile, PBXTarget> p = targetList.get(i);
      contents.br();
      contents.appendLink(Integer.toString(i), AppCodeBundle.message("configure.0", p.second.getName()));
    }

    Notification notification = NOTIFICATION_GROUP.createNotification("", contents.toString(), NotificationType.WARNING).setListener((notification1, event) -> {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        // Link descriptions are list indexes; anything unparsable becomes -1 and is ignored.
        int idx = StringUtil.parseInt(event.getDescription(), -1);
        if (idx >= 0) {
          Pair<PBXProjectFile, PBXTarget> targetPair = targetList.get(idx);
          XCShowProjectSettingsAction.showSettings(myProject, targetPair.first, targetPair.second);
        }
      }
    });

    showNotification("no-base-sdk", notification);
  }

  private boolean shouldShowWorkspaceNotifications() {
    // A null preference counts as true.
    return myShouldShowWorkspaceNotifications == null || myShouldShowWorkspaceNotifications == Boolean.TRUE;
  }

  /**
   * Names the variant after the build configuration when there is no platform. Otherwise it uses
   * the SDK short name with the architecture in brackets and keeps the configuration name as the
   * second part, for example "<sdk> [arm64]" plus "Debug".
   */
  @NotNull
  public static OCVariant createVariant(@NotNull XCBuildConfiguration buildConfiguration, @Nullable AppleSdk sdk, @Nullable ArchitectureValue architecture) {
    String name = buildConfiguration.getName();
    ApplePlatform platform = sdk != null ? sdk.getPlatform() : null;

    if (platform == null) {
      return new OCVariant(name);
    }
    else {
      @NlsSafe String archInfo = architecture != null ? String.format(" [%s]", architecture.getId()) : "";
      return new OCVariant(sdk.getShortDisplayName() + archInfo, name);
    }
  }

  @NotNull
  @Nls
  public static String getTargetName(@Nullable PBXTarget target) {
    return target != null ? target.getDisplayName() : AppCodeBundle.message("xcode.target.unknown");
  }

  public boolean ensureFilesWritable(VirtualFile @NotNull ... files) {
    return ReadonlyStatusHandler.ensureFilesWritable(myProject, files);
  }

  /**
   * For a reference in a group named "Products", uses the settings of the active configuration
   * applied to the target producing it. Otherwise, or when no such target is found, returns the
   * active configuration.
   */
  @Nullable
  public BuildSettingsProvider getPreferredBuildSettingsProvider(@NotNull PBXReference reference) {
    BuildConfiguration activeConfiguration = BuildConfigurationManager.getInstance(myProject).getSelectedConfiguration();

    if (reference.getParent() != null && "Products".equals(reference.getParent().getName())) {
      BuildSettingsProvider provider = findTargetSettingsProvider(reference, activeConfiguration);
      if (provider != null) {
        return provider;
      }
    }

    return activeConfiguration;
  }

  @Nullable
  @Contract("_, null -> null")
  private static BuildSettingsProvider findTargetSettingsProvider(@NotNull PBXReference reference, @Nullable BuildConfiguration activeConfiguration) {
    if (activeConfiguration == null) return null;

    // The producing target is the native target of the reference's own project whose product
    // reference equals it.
    PBXTarget target = ContainerUtil.find(reference.getFile().getTargets(PBXNativeTarget.class), t -> reference.equals(t.getProductReference()));

    return target != null ? activeConfiguration.getWithTarget(target, false) : null;
  }

  /**
   * Applies a change made to the project model. The change bits map 1, 2, 4, 8 and 16 to the
   * event's first five flags; for example, changes = 5 sets the first and third. Handling the
   * event may reload projects, so the project set is compared before and after to update linked
   * projects in the symbol tables. Finally roots, the resolve cache and the files on disk are
   * updated.
   */
  public void fireProjectChangedNotifications(@NotNull Notifications notifications) {
    if (notifications.getChangedFiles() != null && !myProject.isDefault()) {
      FileSymbolTablesCache.getInstance(myProject).invalidateDirtyIncludes(notifications.getChangedFiles());
    }

    Set<PBXProjectFile> projectsBefore = new HashSet<>(getAllProjects());

    XcodeProjectEvent event = new XcodeProjectEventImpl((notifications.getChanges() & 1) == 1,
                                                        (notifications.getChanges() & 2) == 2,
                                                        (notifications.getChanges() & 4) == 4,
                                                        (notifications.getChanges() & 8) == 8,
                                                        (notifications.getChanges() & 16) == 16,
                                                        false);
    myXcodeTrackers.workspaceChanged(event);

    Set<PBXProjectFile> projectsAfter = new HashSet<>(getAllProjects());

    Set<PBXProjectFile> removedProjects = new HashSet<>(projectsBefore);
    removedProjects.removeAll(projectsAfter);
    for (final PBXProjectFile projectFile : removedProjects) {
      AppCodeFileSymbolTablesCacheUtil.removeLinkedProject(projectFile);
    }

    projectsAfter.removeAll(projectsBefore);
    for (final PBXProjectFile projectFile : projectsAfter) {
      AppCodeFileSymbolTablesCacheUtil.addLinkedProject(projectFile);
    }

    Set<PBXReference> changedReferences = notifications.getChangedReferences();
    // Roots are recomputed only when some changed reference is one XcodeRootsCollector cares
    // about.
    if (changedReferences != null && ContainerUtil.exists(changedReferences, ref -> XcodeRootsCollector.shouldUpdateRootsFor(ref))) {
      updateContentRoots();
    }

    ResolveCache.getInstance(myProject).clearCache(true);

    save();
  }

  @TestOnly
  @NotNull
  public List<RealFramework> getConfigurationFrameworks(@NotNull XCBuildConfiguration config) {
    return getConfigurationFrameworks(getResolveConfigurationFor(config));
  }

  @NotNull
  @TestOnly
  public XCBuildSettings getBuildSettings(@NotNull XCBuildConfiguration config) {
    // Uses the resolve configuration for the currently selected destination, falling back to the
    // first one.
    return Objects.requireNonNull(getResolveConfigurationImpl(config)).getBuildSettings();
  }

  @NotNull
  @TestOnly
  public HeadersSearchRoots getAllConfigurationRoots(@NotNull XCBuildConfiguration config, @NotNull OCLanguageKind languageKind) {
    return getAllConfigurationRoots(getResolveConfigurationFor(config), languageKind);
  }

  @NotNull
  @TestOnly
  public OCResolveConfiguration getResolveConfigurationFor(@NotNull XCBuildConfiguration config) {
    return Objects.requireNonNull(asOCResolveConfiguration(getResolveConfigurationImpl(config)));
  }

  @NotNull
  @TestOnly
  public OCResolveConfiguration createMockResolveConfiguration(@NotNull XCBuildConfiguration buildConfig, @Nullable AppleSdk sdk, @Nullable ArchitectureValue arch) {
    // Creates a configuration outside the interning store and registers it directly with the
    // synchronizer.
    XCResolveConfiguration configuration = new XCResolveConfiguration(buildConfig, sdk, arch);
    myOCWorkspaceSynchronizer.addMockConfiguration(configuration);
    return Objects.requireNonNull(asOCResolveConfiguration(configuration));
  }

  @TestOnly
  public static void setAllowRefreshOnLoadInTests(boolean allowRefreshOnLoadInTests) {
    ourAllowRefreshOnLoadInTests = allowRefreshOnLoadInTests;
  }

  // Throws the given throwable without requiring it to be declared.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Immutable snapshot of the loaded model: the workspace file (null when the root is a plain
   * project without an embedded workspace), the projects named directly by the root, and those
   * plus all transitively linked projects.
   */
  private static final class WorkspaceState {
    static @NotNull WorkspaceState empty() {
      return new WorkspaceState(null, Collections.emptyList(), Collections.emptyList());
    }

    private WorkspaceState(@Nullable XCWorkspaceFile workspaceFile,
                           @NotNull List<PBXProjectFile> workspaceProjects,
                           @NotNull List<PBXProjectFile> allProjects) {
      myWorkspaceFile = workspaceFile;
      myWorkspaceProjects = workspaceProjects;
      myAllProjects = allProjects;
    }

    @Nullable final XCWorkspaceFile myWorkspaceFile;
    @NotNull final List<PBXProjectFile> myWorkspaceProjects;
    @NotNull final List<PBXProjectFile> myAllProjects;

    public boolean isEmpty() {
      // True for the state produced by empty(), or when nothing at all was loaded.
      return myWorkspaceFile == null && myWorkspaceProjects.isEmpty() && myAllProjects.isEmpty();
    }
  }

  /**
   * Value object pairing a resolve configuration's unique id with its targets and build settings,
   * as built by getBuildSettingsAndTargets.
   */
  public static final class BuildSettingsAndTargets {
    BuildSettingsAndTargets(@NotNull String configurationId,
                            @NotNull List<PBXTarget> targets,
                            @NotNull XCBuildSettings buildSettings) {
      this.configurationId = configurationId;
      this.targets = targets;
      this.buildSettings = buildSettings;
    }

    @NotNull
    public String getConfigurationId() {
      return configurationId;
    }

    @NotNull
    public List<PBXTarget> getTargets() {
      return targets;
    }

    @NotNull
    public XCBuildSettings getBuildSettings() {
      return buildSettings;
    }

    @NotNull
    private final String configurationId;
    @NotNull
    private final List<PBXTarget> targets;
    @NotNull
    private final XCBuildSettings buildSettings;
  }

  /**
   * Runs the OC workspace update task inside dumb mode. A queued task of the same class merges
   * into this one, so repeated requests collapse into one update.
   */
  private class MyDumbModeTask extends DumbModeTask {
    @Override
    public void performInDumbMode(@NotNull ProgressIndicator indicator) {
      myOCWorkspaceSynchronizer.createOCWorkspaceUpdateTask().run(indicator);
    }

    @Override
    public @Nullable DumbModeTask tryMergeWith(@NotNull DumbModeTask taskFromQueue) {
      if (taskFromQueue instanceof MyDumbModeTask) {
        return this;
      }
      return null;
    }
  }

  public static class XcodeInitProjectActivity implements RunAfterOCWorkspaceIsInitialized {
    @Override
    public void runActivity(@NotNull Project project) {
      // load() asserts the EDT, so the call is moved there once the OC workspace is initialized.
      ApplicationManager.getApplication().invokeLater(() -> getInstance(project).load(true));
    }
  }
}
