/*
 * Keeps Xcode scheme files (.xcscheme files in the xcschemes folders of each container's user and
 * shared data directories) and the project's run configurations in step, in both directions.
 * Initialization runs on the EDT once Xcode metadata is ready: a full sync, then listener
 * subscription, a default configuration, and finally any tasks that were postponed. External file
 * changes under scheme folders pass through a merging queue and rebuild run configurations from
 * schemes, while run-manager edits are batched into updateScheme and deleteScheme calls. Every
 * change is collected as deferred SaveRunnables inside bulkUpdateSchemes, which reorders the
 * scheme-list plists and then writes. The myUpdating counter stops both listeners from reacting to
 * the manager's own changes, and the three scheme maps are guarded by this object's monitor.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.concurrency.annotations.RequiresWriteLock;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FileCollectionFactory;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrNotifications;
import com.jetbrains.cidr.execution.testing.unit.XCTestFramework;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceInitializationUtil;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener;
import com.jetbrains.cidr.plugin.AppCodeDisposableRoot;
import com.jetbrains.cidr.xcode.XcodeBuildService;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.RunAfterXcodeMetaDataIsInitialized;
import com.jetbrains.cidr.xcode.model.XCContainer;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectListener;
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

@Service
public final class XcodeSchemesManager {
  /**
   * Folder name searched case-insensitively inside each container's data directories and also used
   * to build scheme and plist paths.
   */
  public static final @NonNls String SCHEMES_DIR = "xcschemes";
  /**
   * Suffix matched case-insensitively when scanning scheme folders and appended to the
   * configuration name when building a scheme path.
   */
  public static final @NonNls String DOT_SCHEME = ".xcscheme";

  private final @NotNull Project myProject;
  /**
   * Nesting counter raised by bulkUpdateSchemes and save; while it is above zero the VFS and
   * run-manager listeners drop events, so the manager's own edits and writes do not feed back into
   * another sync.
   */
  private final AtomicInteger myUpdating = new AtomicInteger();
  /**
   * Holds work submitted through runWhenInitializedAndIndexed until doInit has finished.
   */
  private final TaskPostponer myPostInitializedActivities = new TaskPostponer();

  /**
   * Scheme name to scheme, container and shared flag. Scheme names are matched against run
   * configuration names. A full sync replaces this map, and updateScheme and deleteScheme edit it
   * in place.
   */
  private @NotNull Map<String, SchemeData> mySchemesMap = new HashMap<>();
  /**
   * Insertion order follows getContainers (workspace first, then projects), and getSchemeLists and
   * the order merging depend on that order.
   */
  private @NotNull Map<XCContainer, XcodeSchemeListAndFile> mySchemeListMap = new LinkedHashMap<>();

  /**
   * Run configuration to its scheme object. It is replaced by a fresh map on every full sync and
   * kept current by updateScheme and deleteScheme.
   */
  private @NotNull Map<RunnerAndConfigurationSettings, XcodeScheme> myConfigurationToSchemeMap = new HashMap<>();

  /**
   * Scheme files whose deletion has been queued but not yet performed. updateScheme forces a write
   * for any path in this set so that a scheme recreated at the same path still ends up on disk.
   */
  private final @NotNull Set<File> myPendingDeleteSchemes = Collections.synchronizedSet(FileCollectionFactory.createCanonicalFileSet());
  /**
   * Configurations whose scheme could not be filled. A full sync leaves them untouched, and
   * reschedulePendingUpdates retries them once indexing is complete.
   */
  private final @NotNull Set<RunnerAndConfigurationSettings> myUpdatesToReschedule = Collections.synchronizedSet(new HashSet<>());

  private final MergingUpdateQueue myVFSMergingQueue;

  /**
   * Files gathered from VFS events between queue flushes; the queued update drains this list.
   */
  private final List<File> myPendingFilesFromVFSEvents = new ArrayList<>();

  public static @NotNull XcodeSchemesManager getInstance(@NotNull Project project) {
    return project.getService(XcodeSchemesManager.class);
  }

  public XcodeSchemesManager(@NotNull Project project) {
    myProject = project;

    // The 100 ms merge window, with the queue disposed together with the project's AppCode
    // disposable root.
    myVFSMergingQueue = new MergingUpdateQueue("Xcode Schemes VFS listener", 100, true, null, AppCodeDisposableRoot.getInstance(project));
    // Each new event restarts the timer, so a burst of file changes produces one flush only after
    // 100 ms of quiet.
    myVFSMergingQueue.setRestartTimerOnAdd(true);
    // In unit test mode updates run immediately instead of waiting for the timer.
    myVFSMergingQueue.setPassThrough(ApplicationManager.getApplication().isUnitTestMode());
  }

  /**
   * Sync comes first so the maps are filled before any listener can fire. Postponed tasks are
   * released last, so they see a fully initialized manager.
   */
  @RequiresEdt
  private void doInit() {
    ApplicationManager.getApplication().assertIsDispatchThread();

    synchronizeSchemesAndRunConfigurations(SyncMode.OnProjectOpen);
    subscribeToEvents();
    ensureDefaultConfiguration();
    myPostInitializedActivities.releasePostponedTasks();
  }

  private void subscribeToEvents() {
    // All subscriptions end when the AppCode disposable root of the project is disposed.
    MessageBusConnection connection = myProject.getMessageBus().connect(AppCodeDisposableRoot.getInstance(myProject));
    connection.subscribe(VirtualFileManager.VFS_CHANGES, new MyBulkFileListener());
    connection.subscribe(RunManagerListener.TOPIC, new MyRunManagerListener());

    XcodeProjectTrackers.subscribe(connection, new XcodeProjectListener() {
      @Override
      public void switchedOpenContainer() {
        // Switching the open container changes which containers and scheme folders exist, so the
        // whole reconciliation is redone in project-open mode.
        WriteAction.runAndWait(() -> {
          synchronizeSchemesAndRunConfigurations(SyncMode.OnProjectOpen);
          ensureDefaultConfiguration();
        });
      }
    });

    connection.subscribe(OCWorkspaceListener.TOPIC, new OCWorkspaceListener() {
      @Override
      public void workspaceChanged(@NotNull OCWorkspaceEvent event) {
        ensureDefaultConfiguration();
      }
    });
  }

  /**
   * Files with these two extensions are dropped from VFS events, so changes to them never trigger
   * a sync or a workspace reopen.
   */
  private static boolean isIrrelevantXcodeProjectFile(@NotNull File file) {
    String path = file.getPath();
    return FileUtilRt.extensionEquals(path, "xcuserstate") ||
           FileUtilRt.extensionEquals(path, "xcbkptlist");
  }

  private static boolean isFromSchemesDirectories(@NotNull List<SchemesDir> schemesDirs, @NotNull File file) {
    // Uses a non-strict ancestor check, so an event for the scheme folder itself also counts.
    return ContainerUtil.exists(schemesDirs, schemesDir -> FileUtil.isAncestor(schemesDir.file(), file, false));
  }

  /**
   * Retries the configurations whose scheme fill failed. It waits for initialization and indexing,
   * then runs one bulk update over a snapshot of the set and empties the set afterward.
   */
  private void reschedulePendingUpdates() {
    runWhenInitializedAndIndexed(() -> {
      WriteAction.runAndWait(() -> {
        List<RunnerAndConfigurationSettings> updatesToReschedule = new ArrayList<>(myUpdatesToReschedule);
        bulkUpdateSchemes(filesToSave -> {
          for (RunnerAndConfigurationSettings settings : updatesToReschedule) {
            updateScheme(settings, filesToSave);
          }
        }, SyncMode.FillSchemesFromRunConfigurations);

        myUpdatesToReschedule.clear();
      });
    });
  }

  /**
   * Reads xcschememanagement.plist for each container. A missing or unreadable file gives an empty
   * list, so every container gets an entry that save will write back.
   */
  private @NotNull LinkedHashMap<XCContainer, XcodeSchemeListAndFile> getSchemeListMap() {
    LinkedHashMap<XCContainer, XcodeSchemeListAndFile> result = new LinkedHashMap<>();
    for (XCContainer each : getContainers()) {
      File file = getSchemeListFile(each);
      XcodeSchemeList schemeList;

      try {
        schemeList = XcodeSchemeList.read(file);
      }
      catch (IOException ignore) {
        schemeList = XcodeSchemeList.create();
      }

      result.put(each, new XcodeSchemeListAndFile(schemeList, file));
    }

    return result;
  }

  /**
   * For example, this gives <userDataDir>/xcschemes/xcschememanagement.plist; the plist always
   * lives in the user directory, never the shared one.
   */
  public static @NotNull File getSchemeListFile(@NotNull XCContainer container) {
    return new File(container.getUserDataDir(), SCHEMES_DIR + "/xcschememanagement.plist");
  }

  /**
   * A LinkedHashSet removes duplicate records, which compare by all three components, while
   * keeping container order.
   */
  private @NotNull List<SchemesDir> getSchemesDirs() {
    LinkedHashSet<SchemesDir> result = new LinkedHashSet<>();
    for (XCContainer each : getContainers()) {
      collectSchemeDirs(each, result);
    }

    return new ArrayList<>(result);
  }

  /**
   * The workspace file, if any, comes first, followed by all projects, with null entries skipped.
   */
  private @NotNull List<XCContainer> getContainers() {
    XcodeMetaData metaData = XcodeMetaData.getInstance(myProject);
    List<XCContainer> result = new ArrayList<>();
    ContainerUtil.addIfNotNull(result, metaData.getWorkspaceFile());
    ContainerUtil.addAllNotNull(result, metaData.getAllProjects());
    return result;
  }

  private static void collectSchemeDirs(@Nullable XCContainer container, Collection<SchemesDir> result) {
    if (container == null) return;
    // The user folder is added before the shared one, so in recollectSchemes a shared scheme
    // overrides a user scheme of the same name within one container.
    addSchemesDir(container.getUserDataDir(), container, false, result);
    addSchemesDir(container.getSharedDataDir(), container, true, result);
  }

  private static void addSchemesDir(@Nullable File dir, @NotNull XCContainer container, boolean shared, Collection<SchemesDir> result) {
    // listFiles returns null when the directory is missing or unreadable. The case-insensitive
    // match can yield several folders on a case-sensitive file system.
    File[] children = dir == null ? null : dir.listFiles(file -> file.getName().equalsIgnoreCase(SCHEMES_DIR) && file.isDirectory());
    if (children != null) {
      for (File eachChild : children) {
        result.add(new SchemesDir(eachChild, container, shared));
      }
    }
  }

  /**
   * Full reconciliation wrapped in one bulk update; the sync mode only controls which pending
   * writes are logged as unexpected.
   */
  private @RequiresEdt synchronized void synchronizeSchemesAndRunConfigurations(@NotNull SyncMode syncMode) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    bulkUpdateSchemes(this::doUpdateSchemesAndRunConfigurations, syncMode);
  }

  /**
   * The central transaction. Listener suppression and the run manager's begin/end update bracket
   * it all. The updater only collects SaveRunnables instead of writing. The scheme-list order is
   * then aligned with the run configurations, pending writes are checked against the mode, and
   * save performs them. The finally block restores both counters even if the updater throws.
   */
  private @RequiresEdt synchronized void bulkUpdateSchemes(@NotNull Consumer<Consumer<SaveRunnable>> updater,
                                                           @NotNull SyncMode syncMode) {
    ApplicationManager.getApplication().assertIsDispatchThread();

    RunManagerImpl runManager = RunManagerImpl.getInstanceImpl(myProject);

    try {
      myUpdating.incrementAndGet();

      runManager.fireBeginUpdate();

      List<SaveRunnable> saveRunnables = new ArrayList<>();

      updater.accept(runnable -> saveRunnables.add(runnable));

      updateSchemeLists();

      assertPendingChangesForSyncMode(saveRunnables, syncMode);

      save(saveRunnables);
    }
    finally {
      // This runs while myUpdating is still raised, so run-manager events caused by this update
      // were already dropped by scheduleUpdate and the listener's endUpdate finds nothing to
      // flush.
      runManager.fireEndUpdate();
      myUpdating.decrementAndGet();
    }
  }

  /**
   * Sync mode filling configurations from schemes should write no scheme at all. Project open may
   * create files but should not update or delete them. A violation is logged but not thrown. The
   * plist writers are appended later in save, so they are not part of this check.
   */
  private static void assertPendingChangesForSyncMode(@NotNull List<SaveRunnable> saveRunnableList, @NotNull SyncMode syncMode) {
    switch (syncMode) {
      case FillRunConfigurationsFromSchemes:
        assertNoPendingChanges(saveRunnableList, false, syncMode);
        break;
      case OnProjectOpen:
        assertNoPendingChangesMatching(saveRunnableList, false, syncMode, saveRunnable -> {
          IOOperationType operationType = saveRunnable.operationType;
          return operationType == IOOperationType.Delete || operationType == IOOperationType.Update;
        });
        break;
      default:
        // nothing to do
    }
  }

  /**
   * Reloads scheme lists and scheme files, then pairs schemes with run configurations by name.
   * Configurations are removed, created, promoted or rewritten so that both sides agree, after
   * which each matched configuration is filled from its scheme.
   */
  private void doUpdateSchemesAndRunConfigurations(@NotNull Consumer<SaveRunnable> filesToSave) {
    mySchemeListMap = getSchemeListMap();

    Map<String, SchemeData> schemes = recollectSchemes();
    LinkedHashMap<String, RunnerAndConfigurationSettings> configs = getRunManagerOrderedConfigurations();

    LinkedHashSet<RunnerAndConfigurationSettings> schemesToUpdate = new LinkedHashSet<>();
    LinkedHashSet<RunnerAndConfigurationSettings> schemesToMakeStable = new LinkedHashSet<>();
    LinkedHashMap<String, SchemeData> newSchemes = new LinkedHashMap<>(schemes);

    // For example, schemes {A, B} and configurations {B, C} leave newSchemes = {A}, the schemes
    // that still need a configuration.
    newSchemes.keySet().removeAll(configs.keySet());

    LinkedHashMap<SchemeData, AppCodeRunConfigurationType> configsTypes = new LinkedHashMap<>();

    RunManagerImpl runManager = RunManagerImpl.getInstanceImpl(myProject);
    for (Map.Entry<String, RunnerAndConfigurationSettings> each : configs.entrySet()) {
      RunnerAndConfigurationSettings settings = each.getValue();
      // A configuration waiting for a retry is skipped, so its pending scheme content is not
      // overwritten here.
      if (myUpdatesToReschedule.contains(settings)) {
        continue;
      }

      SchemeData schemeData = schemes.get(each.getKey());
      // When no scheme has this name, a configuration never linked to a scheme (no scheme name)
      // gets a scheme written for it. A linked one lost its scheme file, so the configuration is
      // removed. Other configuration types are ignored.
      if (schemeData == null) {
        AppCodeRunConfiguration config = getConfig(settings);
        if (config != null) {
          if (config.getSchemeName() == null) {
            schemesToUpdate.add(settings);
          }
          else {
            runManager.removeConfiguration(settings);
          }
        }
      }
      else {
        // If the scheme now maps to another configuration type, the configuration is removed and
        // recreated below with the remembered type.
        AppCodeRunConfigurationType type = schemeData.scheme().getRunConfigurationType(myProject, settings.getType());
        if (type != settings.getType()) {
          runManager.removeConfiguration(settings);
          newSchemes.put(schemeData.scheme().getName(), schemeData);
          configsTypes.put(schemeData, type);
        }
        else {
          // A scheme hidden in its list keeps only a temporary configuration. A visible scheme
          // turns a temporary configuration permanent, and its scheme is rewritten with the new
          // temporary flag.
          if (isHiddenScheme(schemeData, mySchemeListMap)) {
            if (!settings.isTemporary()) {
              runManager.removeConfiguration(settings);
            }
          }
          else {
            if (settings.isTemporary()) {
              schemesToUpdate.add(settings);
              schemesToMakeStable.add(settings);
            }
          }
        }
      }
    }

    createBareRunConfigurationForNewSchemes(newSchemes.values(), configsTypes, runManager);

    // Published before the order sync and the fill so that updateSchemeLists and the lookup
    // methods see the reloaded schemes.
    mySchemesMap = schemes;

    // The same new map is kept as the field and as a local, and fillRunConfigurationsFromSchemes
    // populates it.
    Map<RunnerAndConfigurationSettings, XcodeScheme> configMap = myConfigurationToSchemeMap = new HashMap<>();
    synchronizeRunConfigurationsOrderWithXcode(runManager);

    Set<@Nullable String> skipPendingConfigurations = new HashSet<>();
    // Unique IDs of configurations whose fill failed are collected, so updateSchemes does not
    // write a scheme back from a half-filled configuration.
    boolean allSucceeded = fillRunConfigurationsFromSchemes(schemes, configMap, skipPendingConfigurations);

    schemesToMakeStable.forEach(runManager::makeStable);

    allSucceeded &= updateSchemes(schemesToUpdate, skipPendingConfigurations, filesToSave);

    // Any failure schedules one more full sync, in the mode that fills schemes from
    // configurations, after initialization and indexing.
    if (!allSucceeded) {
      runWhenInitializedAndIndexed(() -> {
        WriteAction.runAndWait(() -> synchronizeSchemesAndRunConfigurations(SyncMode.FillSchemesFromRunConfigurations));
      });
    }
  }

  /**
   * Two gates in order: doInit must have finished, then the task waits for indexing through
   * XCTestFramework.
   */
  private void runWhenInitializedAndIndexed(Runnable runnable) {
    myPostInitializedActivities.runOrPostpone(() -> {
      XCTestFramework.runWhenIndexed(myProject, runnable);
    });
  }

  /**
   * Merges the current configuration name order with the scheme order from the plists (file names
   * without extension). Each merged name gets its position, and the run manager sorts by that
   * index. A name missing from the merged list reads the map's default value, 0.
   */
  private void synchronizeRunConfigurationsOrderWithXcode(RunManagerImpl runManager) {
    List<@Nullable String> originalOrder = new ArrayList<>(getRunManagerOrderedConfigurations().keySet());
    List<@Nullable String> updatedOrder = ContainerUtil.map(XcodeSchemeList.getOrder(getSchemeLists()), entry -> FileUtilRt.getNameWithoutExtension(entry.name));

    Object2IntMap<@Nullable String> mergedOrderIndices = new Object2IntOpenHashMap<>();

    int i = 0;
    for (@Nullable String each : XcodeSchemeList.mergeNameOrder(originalOrder, updatedOrder)) {
      mergedOrderIndices.put(each, i++);
    }

    runManager.setOrder(Comparator.comparingInt(settings -> mergedOrderIndices.getInt(settings.getName())));
  }

  /**
   * ANDs the per-configuration results; skipped configurations do not affect the result.
   */
  private boolean updateSchemes(@NotNull LinkedHashSet<RunnerAndConfigurationSettings> schemesToUpdate,
                                @NotNull Set<String> skipPendingConfigurations,
                                @NotNull Consumer<SaveRunnable> filesToSave) {
    boolean allSucceeded = true;

    for (RunnerAndConfigurationSettings each : schemesToUpdate) {
      if (!skipPendingConfigurations.contains(each.getUniqueID())) {
        allSucceeded &= updateScheme(each, filesToSave);
      }
    }

    return allSucceeded;
  }

  /**
   * Walks the configurations after new ones were created. A configuration with a matching scheme
   * is mapped and filled from it, and an unmatched AppCode configuration loses its scheme name.
   */
  private boolean fillRunConfigurationsFromSchemes(Map<String, SchemeData> schemes,
                                                   Map<RunnerAndConfigurationSettings, XcodeScheme> configMap,
                                                   Set<String> skipPendingConfigurations) {
    boolean allSucceeded = true;

    for (RunnerAndConfigurationSettings each : getRunManagerOrderedConfigurations().values()) {
      SchemeData scheme = schemes.get(each.getName());
      if (scheme != null) {
        configMap.put(each, scheme.scheme());
        if (!fillConfigurationFrom(each, scheme)) {
          skipPendingConfigurations.add(each.getUniqueID());
          allSucceeded = false;
        }
      }
      else {
        AppCodeRunConfiguration config = getConfig(each);
        if (config != null) {
          config.setSchemeName(null);
        }
      }
    }

    return allSucceeded;
  }

  /**
   * Creates configurations holding only a name, type and container;
   * fillRunConfigurationsFromSchemes later applies the scheme content. The type comes from the
   * mismatch map, else from the scheme with no current type. Hidden schemes get no configuration.
   */
  private void createBareRunConfigurationForNewSchemes(@NotNull Collection<SchemeData> newSchemesData,
                                                       @NotNull Map<SchemeData, AppCodeRunConfigurationType> configsTypes,
                                                       @NotNull RunManager runManager) {
    for (SchemeData each : newSchemesData) {
      AppCodeRunConfigurationType type = configsTypes.get(each);
      if (type == null) {
        type = each.scheme().getRunConfigurationType(myProject, null);
      }

      if (!isHiddenScheme(each, mySchemeListMap)) {
        RunnerAndConfigurationSettings
          settings = runManager.createConfiguration(each.scheme().getName(), type.getFactory());
        AppCodeRunConfiguration config = (AppCodeRunConfiguration)settings.getConfiguration();
        config.setContainer(each.container());
        // The storage place mirrors the scheme folder: shared schemes go to the .idea folder, user
        // schemes to the local workspace.
        if (each.shared()) {
          settings.storeInDotIdeaFolder();
        }
        else {
          settings.storeInLocalWorkspace();
        }

        runManager.addConfiguration(settings);
      }
    }
  }

  /**
   * A container without a scheme list counts as not hidden.
   */
  private static boolean isHiddenScheme(@NotNull SchemeData data, @NotNull Map<XCContainer, XcodeSchemeListAndFile> schemeListMap) {
    XcodeSchemeListAndFile schemeList = schemeListMap.get(data.container());

    return schemeList != null && schemeList.xcodeSchemeList.isHidden(data.scheme().getFileName(), data.shared());
  }

  /**
   * Builds the wanted entry order from the run configurations by finding each configuration's
   * scheme entry in its container's list. It merges that with the order now in the plists and
   * writes the result into the in-memory lists, which save then persists.
   */
  private synchronized void updateSchemeLists() {
    List<XcodeSchemeList.ListEntry> updatedOrder = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : getRunManagerOrderedConfigurations().values()) {
      SchemeData data = mySchemesMap.get(settings.getName());
      XcodeSchemeList list = data == null ? null : getSchemeList(data.container());
      XcodeSchemeList.ListEntry listEntry = list == null ? null : list.findScheme(data.scheme().getFileName(), data.shared());
      ContainerUtil.addIfNotNull(updatedOrder, listEntry);
    }

    List<XcodeSchemeList> schemeLists = getSchemeLists();

    List<XcodeSchemeList.ListEntry> originalOrder = XcodeSchemeList.getOrder(schemeLists);
    List<XcodeSchemeList.ListEntry> newOrder = XcodeSchemeList.mergeEntryOrder(originalOrder, updatedOrder);

    XcodeSchemeList.setOrder(schemeLists, newOrder);
  }

  /**
   * Logs an error listing every pending file, and throws it as well when shouldFail is set.
   */
  public static void assertNoPendingChanges(@NotNull List<SaveRunnable> saveRunnableList,
                                            boolean shouldFail,
                                            @Nullable SyncMode syncMode) {
    assertNoPendingChangesMatching(saveRunnableList, shouldFail, syncMode, saveRunnable -> true);
  }

  /**
   * Only runnables passing matchCondition are reported, and an empty filtered list does nothing.
   */
  private static void assertNoPendingChangesMatching(@NotNull List<SaveRunnable> saveRunnableList,
                                                     boolean shouldFail,
                                                     @Nullable SyncMode syncMode,
                                                     @NotNull Condition<SaveRunnable> matchCondition) {
    saveRunnableList = ContainerUtil.filter(saveRunnableList, matchCondition);
    if (!saveRunnableList.isEmpty()) {
      String fileList = StringUtil.join(saveRunnableList, saveRunnable -> saveRunnable.file.getAbsolutePath(), ", ");
      String errorMessage = "There are pending schemes to save " + fileList + (syncMode != null ? " in sync mode " + syncMode : "");
      RuntimeException error = new RuntimeException(errorMessage);
      OCLog.LOG.error(error);
      if (shouldFail) {
        throw error;
      }
    }
  }

  /**
   * Adds a writer for every scheme list, so each bulk update rewrites all plists. Each runnable
   * runs in its own write action, and IOExceptions are collected and reported together instead of
   * stopping the loop. One workspace reopen follows when any runnable targets a PBXProjectFile
   * container.
   */
  private @RequiresEdt
  void save(@NotNull List<SaveRunnable> saveRunnables) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    ApplicationManager.getApplication().assertIsDispatchThread();

    // Raised again so that listeners ignore events produced by these writes even when save is
    // called on its own.
    myUpdating.incrementAndGet();

    try {
      synchronized (this) {
        for (XcodeSchemeListAndFile each : mySchemeListMap.values()) {
          saveRunnables.add(new SaveRunnable(null, each.xcodeSchemeListFile) {
            @Override
            public void save() throws IOException {
              each.xcodeSchemeList.write(each.xcodeSchemeListFile);
            }
          });
        }
      }

      boolean shouldReopenWorkspace = false;

      List<IOException> errors = new ArrayList<>();
      for (SaveRunnable each : saveRunnables) {
        // Counted before the write, so a failing write to a project container still triggers the
        // reopen.
        shouldReopenWorkspace |= each.container instanceof PBXProjectFile;

        // A file that does not exist yet goes straight to save. setWritable is only tried for an
        // existing read-only file, and if it fails the file is skipped with an error.
        if (each.file.exists() && !each.file.canWrite() && !each.file.setWritable(true)) {
          errors.add(new IOException("Cannot make file writable: " + each.file));
        }
        else {
          try {
            WriteAction.run(() -> each.save());
          }
          catch (IOException e) {
            errors.add(e);
          }
        }
      }

      reportSavingError(errors);

      if (shouldReopenWorkspace) {
        XcodeBuildService.Companion.getInstance(myProject).reopenWorkspace();
      }
    }
    finally {
      myUpdating.decrementAndGet();
    }
  }

  /**
   * Scans each scheme folder for non-directory .xcscheme files sorted case-insensitively. A later
   * file with the same scheme name replaces an earlier one, so shared beats user within a
   * container and later containers beat earlier ones. Unreadable files are logged at info level
   * and skipped.
   */
  private LinkedHashMap<String, SchemeData> recollectSchemes() {
    LinkedHashMap<String, SchemeData> newSchemes = new LinkedHashMap<>();
    for (SchemesDir eachDir : getSchemesDirs()) {
      File[] children = eachDir.file().listFiles(file -> StringUtil.endsWithIgnoreCase(file.getName(), DOT_SCHEME) && !file.isDirectory());
      if (children != null) {
        Arrays.sort(children, (left, right) -> left.getName().compareToIgnoreCase(right.getName()));

        for (File eachScheme : children) {
          try {
            XcodeScheme scheme = XcodeScheme.load(eachScheme);
            newSchemes.put(scheme.getName(), new SchemeData(scheme, eachDir.container(), eachDir.shared()));
          }
          catch (IOException e) {
            OCLog.LOG.info("Cannot read scheme file: " + eachScheme, e);
          }
        }
      }
    }

    return newSchemes;
  }

  /**
   * Keeps the run manager's order; for duplicate names only the first configuration is kept.
   */
  private @NotNull LinkedHashMap<String, RunnerAndConfigurationSettings> getRunManagerOrderedConfigurations() {
    LinkedHashMap<String, RunnerAndConfigurationSettings> result = new LinkedHashMap<>();
    for (RunnerAndConfigurationSettings each : RunManager.getInstance(myProject).getAllSettings()) {
      result.putIfAbsent(each.getName(), each);
    }
    return result;
  }

  /**
   * Returns a new list built from the current map values.
   */
  public synchronized @NotNull @Unmodifiable Collection<XcodeScheme> getSchemes() {
    return ContainerUtil.map(mySchemesMap.values(), data -> data.scheme());
  }

  public synchronized @Nullable XcodeScheme findScheme(@Nullable String name) {
    SchemeData data = mySchemesMap.get(name);
    return data == null ? null : data.scheme();
  }

  public synchronized @Nullable XcodeScheme findScheme(@Nullable RunnerAndConfigurationSettings settings) {
    return myConfigurationToSchemeMap.get(settings);
  }

  /**
   * Compares by identity, so a stale scheme object whose name now belongs to a reloaded scheme
   * gives false.
   */
  public synchronized boolean isShared(@Nullable XcodeScheme scheme) {
    SchemeData found = scheme == null ? null : mySchemesMap.get(scheme.getName());
    return found != null && found.scheme() == scheme && found.shared();
  }

  public synchronized @Nullable XCContainer getContainer(@Nullable XcodeScheme scheme) {
    SchemeData found = scheme == null ? null : mySchemesMap.get(scheme.getName());
    return found != null && found.scheme() == scheme ? found.container() : null;
  }

  public synchronized @NotNull List<XcodeSchemeList> getSchemeLists() {
    return ContainerUtil.map(mySchemeListMap.values(), entry -> entry.xcodeSchemeList);
  }

  public synchronized @Nullable XcodeSchemeList getSchemeList(@Nullable XCContainer container) {
    XcodeSchemeListAndFile entry = mySchemeListMap.get(container);
    return entry == null ? null : entry.xcodeSchemeList;
  }

  public synchronized @Nullable XcodeSchemeList getSchemeList(@Nullable XcodeScheme scheme) {
    return getSchemeList(getContainer(scheme));
  }

  /**
   * Shows one error notification whose title carries the error count and whose body lists each
   * message on its own line.
   */
  private void reportSavingError(List<IOException> errors) {
    if (errors.isEmpty()) {
      return;
    }

    @NlsSafe String message = StringUtil.join(errors, Throwable::getMessage, "\n");
    @NlsContexts.NotificationTitle String notificationTitle = AppCodeBundle.message("notification.title.cannot.save.schemes", errors.size());
    CidrNotifications.MESSAGES.createNotification(notificationTitle, message, NotificationType.ERROR).notify(myProject);
  }

  private static @Nullable AppCodeRunConfiguration getConfig(@Nullable RunnerAndConfigurationSettings settings) {
    RunConfiguration result = settings == null ? null : settings.getConfiguration();
    return result instanceof AppCodeRunConfiguration ? (AppCodeRunConfiguration)result : null;
  }

  /**
   * For example, a configuration named App with shared = true gives
   * <sharedDataDir>/xcschemes/App.xcscheme; the path follows the configuration name, not the
   * scheme name.
   */
  private static @NotNull File getSchemeFile(@NotNull AppCodeRunConfiguration config, @NotNull XCContainer container, boolean shared) {
    File dataDir = shared ? container.getSharedDataDir() : container.getUserDataDir();
    return new File(dataDir, StringUtil.join(new String[]{SCHEMES_DIR, File.separator, config.getName(), DOT_SCHEME}));
  }

  /**
   * Finds the scheme through the configuration map. Map and list entries are removed only if that
   * scheme is still the current one for its name. The file itself is deleted later by the queued
   * runnable, and until then it stays in myPendingDeleteSchemes.
   */
  private synchronized void deleteScheme(@Nullable RunnerAndConfigurationSettings settings, @NotNull Consumer<? super SaveRunnable> filesToSave) {
    XcodeScheme scheme = findScheme(settings);
    if (scheme == null) {
      return;
    }

    String name = scheme.getName();
    SchemeData found = mySchemesMap.get(name);
    if (found != null && found.scheme() == scheme) {
      mySchemesMap.remove(name);
      myConfigurationToSchemeMap.remove(settings);
      XcodeSchemeListAndFile schemeListEntry = mySchemeListMap.get(found.container());
      if (schemeListEntry != null) {
        schemeListEntry.xcodeSchemeList.removeScheme(found.scheme().getFileName(), found.shared());
      }
    }

    myPendingDeleteSchemes.add(scheme.getFile());
    filesToSave.accept(new SaveRunnable(found == null ? null : found.container(), scheme.getFile(), true) {
      @Override
      public void save() {
        scheme.deleteFile();
        myPendingDeleteSchemes.remove(scheme.getFile());
      }
    });
  }

  /**
   * Returns true for null, non-AppCode or container-less configurations, so they are never
   * rescheduled. Otherwise it builds a scheme at the path given by the configuration's name and
   * shared flag. The old document is reused when a scheme existed, and the old map and list
   * entries are replaced. It returns the result of filling the scheme from the configuration.
   */
  private synchronized boolean updateScheme(@Nullable RunnerAndConfigurationSettings settings, @NotNull Consumer<SaveRunnable> filesToSave) {
    if (settings == null) {
      return true;
    }

    AppCodeRunConfiguration config = getConfig(settings);
    if (config == null) {
      return true;
    }

    XCContainer container = config.getContainer();
    if (container == null) {
      return true;
    }

    XcodeScheme existingScheme = findScheme(settings);
    boolean wasShared = false;
    if (existingScheme != null) {
      // The old shared flag is needed to find the old entry in the scheme list.
      SchemeData removed = mySchemesMap.remove(existingScheme.getName());
      wasShared = removed != null && removed.shared();
      myConfigurationToSchemeMap.remove(settings);
    }

    boolean shared = settings.isShared();
    File file = getSchemeFile(config, container, shared);
    XcodeScheme scheme;
    if (existingScheme != null) {
      scheme = XcodeScheme.create(file, existingScheme.getDocument());
    }
    else {
      scheme = XcodeScheme.create(file);
    }

    // put returns whatever scheme already held the new name. For example, renaming configuration B
    // to A when a scheme A exists returns the old A, whose file is queued for deletion below if
    // its path differs.
    SchemeData oldSchemeData = mySchemesMap.put(scheme.getName(), new SchemeData(scheme, container, shared));
    myConfigurationToSchemeMap.put(settings, scheme);

    // getContainer resolves through the map entry added just above, so this is the list of the
    // configuration's container.
    XcodeSchemeListAndFile schemeListEntry = mySchemeListMap.get(getContainer(scheme));
    if (schemeListEntry != null) {
      XcodeSchemeList.ListEntry newEntry = new XcodeSchemeList.ListEntry(scheme.getFileName(), shared, settings.isTemporary());
      if (existingScheme != null) {
        schemeListEntry.xcodeSchemeList.updateScheme(existingScheme.getFileName(), wasShared, newEntry);
      }
      else {
        // With no previous scheme, the shared flag of any existing list entry with this file name
        // is used to locate it.
        wasShared = schemeListEntry.xcodeSchemeList.isShared(newEntry.name);
        schemeListEntry.xcodeSchemeList.updateScheme(newEntry.name, wasShared, newEntry);
      }
    }

    config.setSchemeName(scheme.getName());
    boolean result = scheme.fillFrom(config, settings.isTemporary());

    // A rename or a shared/user switch moves the file, for example App.xcscheme from the user
    // folder to the shared one, so the old file is queued for deletion.
    if (existingScheme != null && !FileUtil.filesEqual(existingScheme.getFile(), scheme.getFile())) {
      filesToSave.accept(new SaveRunnable(container, existingScheme.getFile(), true) {
        @Override
        public void save() {
          existingScheme.deleteFile();
        }
      });
    }

    if (oldSchemeData != null && !FileUtil.filesEqual(oldSchemeData.scheme().getFile(), scheme.getFile())) {
      filesToSave.accept(new SaveRunnable(container, oldSchemeData.scheme().getFile(), true) {
        @Override
        public void save() {
          oldSchemeData.scheme().deleteFile();
        }
      });
    }

    // A path still queued for deletion is written even when unchanged, because the runnables run
    // in order and the earlier delete would otherwise leave no file.
    if (scheme.isChanged() || myPendingDeleteSchemes.contains(scheme.getFile())) {
      filesToSave.accept(new SaveRunnable(container, scheme.getFile()) {
        @Override
        public void save() throws IOException {
          scheme.save();
        }
      });
    }

    return result;
  }

  /**
   * Makes the configuration's shared state follow the scheme folder, then links container and
   * scheme name and applies the scheme. It returns the apply result, or true when there is nothing
   * to fill.
   */
  private boolean fillConfigurationFrom(@Nullable RunnerAndConfigurationSettings settings, @Nullable SchemeData data) {
    AppCodeRunConfiguration config = getConfig(settings);
    if (settings != null && config != null && data != null) {
      RunManagerImpl runManager = RunManagerImpl.getInstanceImpl(myProject);
      runManager.shareConfiguration(settings, data.shared());

      config.setContainer(data.container());
      config.setSchemeName(data.scheme().getName());
      boolean result = data.scheme().applyTo(config, settings.isTemporary());

      // Fired inside a bulk update, so the run-manager listener ignores this change.
      runManager.fireRunConfigurationChanged(settings);

      return result;
    }

    return true;
  }

  private void ensureDefaultConfiguration() {
    RunManager runManager = RunManager.getInstance(myProject);
    RunnerAndConfigurationSettings selectedConfig = runManager.getSelectedConfiguration();
    if (selectedConfig instanceof AppCodeRunConfiguration) {
      return;
    }

    // No configuration is created while the OC workspace is empty.
    if (!OCWorkspaceInitializationUtil.isOCWorkspaceNotEmpty(myProject)) {
      return;
    }

    // If any AppCode configuration type already has configurations, the first one is selected when
    // nothing is selected, and no new configuration is made.
    for (ConfigurationType eachType : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (!(eachType instanceof AppCodeRunConfigurationType)) continue;

      List<RunnerAndConfigurationSettings> existing = runManager.getConfigurationSettingsList(eachType);
      if (!existing.isEmpty()) {
        if (selectedConfig == null) runManager.setSelectedConfiguration(existing.get(0));
        return;
      }
    }

    // Targets from Xcode metadata; with none, no type can be chosen.
    List<PBXTarget> allTargets = XcodeMetaData.getInstance(myProject).getTargets(null);
    if (allTargets.isEmpty()) {
      return; // No targets, do not add config
    }

    // The app run type is preferred, and otherwise the first registered AppCode type that selects
    // any target is used.
    AppCodeRunConfigurationType type = getIfHasTargets(allTargets, AppCodeAppRunConfigurationType.getInstance());
    if (type == null) {
      for (ConfigurationType eachType : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
        if (eachType instanceof AppCodeRunConfigurationType) {
          type = getIfHasTargets(allTargets, (AppCodeRunConfigurationType)eachType);
          if (type != null) break;
        }
      }
    }

    if (type == null) {
      return;
    }

    // Created under the default name and renamed if the configuration suggests a name after
    // initialization.
    RunnerAndConfigurationSettings settings =
      runManager.createConfiguration(AppCodeBundle.message("execution.default.scheme.name"), type.getFactory());
    AppCodeRunConfiguration configuration = ((AppCodeRunConfiguration)settings.getConfiguration());
    configuration.onNewConfigurationCreated();

    String suggestedName = configuration.suggestedName();
    if (suggestedName != null) {
      settings.setName(suggestedName);
    }

    // In unit test mode the configuration is stored in the .idea folder.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      settings.storeInDotIdeaFolder();
    }
    runManager.addConfiguration(settings);

    if (selectedConfig == null) {
      runManager.setSelectedConfiguration(settings);
    }
  }

  /**
   * Returns the type only when it selects at least one of the given targets.
   */
  private static @Nullable AppCodeRunConfigurationType getIfHasTargets(List<PBXTarget> allTargets, @NotNull AppCodeRunConfigurationType type) {
    return type.selectTargets(allTargets).isEmpty() ? null : type;
  }

  // Finds or creates the file, creating missing parent directories first
  public static @NotNull VirtualFile findOrCreateFileWithIntermediateDirs(@NotNull Object requestor, @NotNull File file) throws IOException {
    // Must run under a write action. An IOException is thrown when the parent directory cannot be
    // created.
    ApplicationManager.getApplication().assertWriteAccessAllowed();

    VirtualFile vfsParentDir = VfsUtil.createDirectoryIfMissing(file.getParent());
    if (vfsParentDir == null) {
      throw new IOException("Cannot create directory " + file.getParentFile());
    }

    return vfsParentDir.findOrCreateChildData(requestor, file.getName());
  }

  private class MyBulkFileListener implements BulkFileListener {
    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
      // Events arriving during the manager's own updates or writes are ignored.
      if (myUpdating.get() > 0) return;

      // Only refresh events (changes made outside the IDE's VFS operations) are kept, turned into
      // files, with irrelevant Xcode files removed.
      List<File> filteredEvents =
        events.stream().filter(VFileEvent::isFromRefresh).map(event -> new File(event.getPath()))
          .filter(file -> !isIrrelevantXcodeProjectFile(file)).toList();

      myPendingFilesFromVFSEvents.addAll(filteredEvents);

      // All updates share one identity, so queued runs merge and one run drains every file
      // collected since the last flush.
      myVFSMergingQueue.queue(new Update("static identity") {
        @Override
        public void run() {
          // Scheme folders are computed when the update runs, so folders created in the meantime
          // are included.
          List<SchemesDir> schemesDirList = getSchemesDirs();

          boolean shouldReopenWorkspace = false;
          boolean shouldSynchronizeSchemesAndRunConfigurations = false;

          // A file under any scheme folder asks for a sync, and a file there other than the plist
          // asks for a workspace reopen. The loop stops once both flags are set.
          for (File file : myPendingFilesFromVFSEvents) {
            boolean isFromSchemesDirectories = isFromSchemesDirectories(schemesDirList, file);
            shouldSynchronizeSchemesAndRunConfigurations |= isFromSchemesDirectories;

            shouldReopenWorkspace = isFromSchemesDirectories && !"xcschememanagement.plist".equals(file.getName());
            if (shouldSynchronizeSchemesAndRunConfigurations && shouldReopenWorkspace) {
              break;
            }
          }

          // Cleared before acting, so files reported during the sync start a new batch.
          myPendingFilesFromVFSEvents.clear();

          if (shouldReopenWorkspace) {
            XcodeBuildService.Companion.getInstance(myProject).reopenWorkspace();
          }
          if (shouldSynchronizeSchemesAndRunConfigurations) {
            WriteAction.runAndWait(() -> {
              // External scheme changes are pulled into run configurations; this mode expects no
              // scheme writes.
              synchronizeSchemesAndRunConfigurations(SyncMode.FillRunConfigurationsFromSchemes);
            });
          }
        }
      });
    }
  }

  /**
   * Turns run-manager add, change and remove events into scheme updates and deletes. While the run
   * manager reports a bulk update (nested begin/end calls), events only accumulate, and the
   * outermost endUpdate flushes them.
   */
  private class MyRunManagerListener implements RunManagerListener {
    final AtomicInteger bulkUpdate = new AtomicInteger(0);
    final List<Settings> pending = new ArrayList<>();

    private static class Settings {
      final @NotNull RunnerAndConfigurationSettings settings;
      final boolean delete;

      Settings(@NotNull RunnerAndConfigurationSettings settings, boolean delete) {
        this.settings = settings;
        this.delete = delete;
      }
    }

    @Override
    public void beginUpdate() {
      bulkUpdate.incrementAndGet();
    }

    @Override
    public void endUpdate() {
      if (bulkUpdate.decrementAndGet() == 0) {
        flushUpdates();
      }
    }

    @Override
    public void runConfigurationAdded(@NotNull RunnerAndConfigurationSettings settings) {
      scheduleUpdate(settings, false);
    }

    @Override
    public void runConfigurationChanged(@NotNull RunnerAndConfigurationSettings settings) {
      scheduleUpdate(settings, false);
    }

    @Override
    public void runConfigurationRemoved(@NotNull RunnerAndConfigurationSettings settings) {
      scheduleUpdate(settings, true);
    }

    /**
     * Dropped while the manager is itself updating. Calls from other threads are re-posted to the
     * EDT, so queueing and flushing happen there.
     */
    public void scheduleUpdate(@NotNull RunnerAndConfigurationSettings settings, boolean delete) {
      if (myUpdating.get() > 0) {
        return;
      }

      Application application = ApplicationManager.getApplication();

      if (!application.isDispatchThread()) {
        // Re-run on the EDT
        application.invokeLater(() -> scheduleUpdate(settings, delete));
        return;
      }

      synchronized (pending) {
        pending.add(new Settings(settings, delete));
      }

      flushUpdates();
    }

    /**
     * Does nothing inside a run-manager bulk update or when nothing is pending. It takes a copy
     * under the lock and processes it in one bulk update, recording failed scheme updates for a
     * retry and scheduling that retry.
     */
    private void flushUpdates() {
      if (bulkUpdate.get() > 0) {
        return;
      }

      List<Settings> copy;

      synchronized (pending) {
        if (pending.isEmpty()) return;

        copy = new ArrayList<>(pending);
        pending.clear();
      }

      WriteAction.runAndWait(() -> {
        bulkUpdateSchemes(filesToSave -> {
          for (Settings each : copy) {
            if (each.delete) {
              deleteScheme(each.settings, filesToSave);
            }
            else if (!updateScheme(each.settings, filesToSave)) {
              myUpdatesToReschedule.add(each.settings);
            }
          }
          if (!myUpdatesToReschedule.isEmpty()) {
            reschedulePendingUpdates();
          }
        }, SyncMode.FillSchemesFromRunConfigurations);
      });
    }
  }

  /**
   * A deferred file write or delete collected during a bulk update and run by save. The operation
   * type is fixed at construction: Delete when requested, else Update if the file exists now, else
   * Create. The container is null for plist writers and for deletes of schemes that are no longer
   * current.
   */
  private abstract static class SaveRunnable {
    final @Nullable XCContainer container;
    final @NotNull File file;
    final @NotNull IOOperationType operationType;

    SaveRunnable(@Nullable XCContainer container, @NotNull File file) {
      this(container, file, false);
    }

    SaveRunnable(@Nullable XCContainer container, @NotNull File file, boolean willDeleteFile) {
      this.container = container;
      this.file = file;
      this.operationType = willDeleteFile ? IOOperationType.Delete : file.exists() ? IOOperationType.Update : IOOperationType.Create;
    }

    /**
     * Called by save inside a write action.
     */
    abstract @RequiresWriteLock void save() throws IOException;
  }

  /**
   * Selects which pending writes assertPendingChangesForSyncMode reports.
   */
  private enum SyncMode {
    FillRunConfigurationsFromSchemes,
    FillSchemesFromRunConfigurations,
    OnProjectOpen
  }

  private enum IOOperationType {
    Create,
    Delete,
    Update
  }

  /**
   * A scheme list paired with the plist file it was read from and is written back to.
   */
  private static class XcodeSchemeListAndFile {
    private final XcodeSchemeList xcodeSchemeList;
    private final File xcodeSchemeListFile;

    private XcodeSchemeListAndFile(@NotNull XcodeSchemeList xcodeSchemeList, @NotNull File xcodeSchemeListFile) {
      this.xcodeSchemeList = xcodeSchemeList;
      this.xcodeSchemeListFile = xcodeSchemeListFile;
    }
  }

  /**
   * A loaded scheme with the container and folder kind it came from.
   */
  private record SchemeData(@NotNull XcodeScheme scheme, @NotNull XCContainer container, boolean shared) {
  }

  /**
   * One xcschemes folder found in a container's user or shared data directory.
   */
  private record SchemesDir(@NotNull File file, @NotNull XCContainer container, boolean shared) {
  }

  /**
   * Runs once Xcode metadata is initialized. It moves initialization to the EDT and skips a
   * project that was disposed in the meantime.
   */
  static class InitializationActivity implements RunAfterXcodeMetaDataIsInitialized {
    @Override
    public void runActivity(@NotNull Project project) {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (project.isDisposed()) return;

        XcodeSchemesManager manager = getInstance(project);
        manager.doInit();
      });
    }
  }

  /**
   * Queues tasks until releasePostponedTasks is called, then runs later tasks at once. The
   * volatile flag is checked again under the lock, so a task added while release is starting
   * either joins the list before the flag is cleared or runs directly.
   */
  private static class TaskPostponer {
    private final List<Runnable> myTasks = new ArrayList<>();
    private volatile boolean isPostponed = true;

    void runOrPostpone(@NotNull Runnable task) {
      if (isPostponed) {
        synchronized (this) {
          if (isPostponed) {
            myTasks.add(task);
            return;
          }
        }
      }

      task.run();
    }

    /**
     * The flag is cleared first, so new submissions run immediately while the queued ones are
     * drained in submission order.
     */
    void releasePostponedTasks() {
      synchronized (this) {
        isPostponed = false;
      }

      for (Runnable task : myTasks) {
        task.run();
      }

      myTasks.clear();
    }
  }
}
