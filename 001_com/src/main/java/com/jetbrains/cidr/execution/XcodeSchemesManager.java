/*
 * Keeps the project's run configurations in step with Xcode scheme files found in directories
 * whose names start with "xcschemes" under the user and shared data directories of the workspace
 * and of each project. A full sync runs at project start and after any file event under those
 * directories. It loads every scheme, removes or retypes configurations to match, creates
 * configurations for new schemes and binds each scheme to its configuration by name. In the other
 * direction, a run manager listener writes or deletes scheme files when configurations are added,
 * changed or removed, and it ignores these events while updatingSchemes is set during a sync. File
 * writes are queued as file/action pairs and run together by applySaveRunnables, which first asks
 * for the files to be made writable and reports I/O failures in one notification.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.RunManagerAdapter;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.CidrNotifications;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCContainer;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.OCLog;

import gnu.trove.THashMap;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeSchemesManager extends AbstractProjectComponent {
  public static final String SCHEMES_DIR = "xcschemes";
  public static final String DOT_SCHEME = ".xcscheme";

  @NotNull
  public static XcodeSchemesManager getInstance(@NotNull final Project project) {
    final XcodeSchemesManager component = project.getComponent(XcodeSchemesManager.class);
    return component;
  }

  @NotNull
  private final XcodeMetaData xcodeMetaData;

  @NotNull
  final RunManagerImpl runManager;

  /**
   * Set only for the length of syncRunConfigurations, so the listener does not write or delete
   * scheme files for the configurations the sync itself adds, removes or changes.
   */
  boolean updatingSchemes = false;

  /**
   * Scheme data keyed by scheme name; each sync replaces it wholesale, and saveScheme and
   * deleteScheme edit it one entry at a time.
   */
  @NotNull
  private Map<String, SchemeData> schemeDataByName = new THashMap<String, SchemeData>();

  /**
   * Records which scheme each configuration is bound to. It is emptied at every sync and refilled
   * by OrphanRemover, so a configuration with no same-named scheme has no entry.
   */
  @NotNull
  Map<RunnerAndConfigurationSettings, XcodeScheme> schemesBySettings = new THashMap<RunnerAndConfigurationSettings, XcodeScheme>();

  public XcodeSchemesManager(@NotNull final Project project) {
    super(project);
    runManager = (RunManagerImpl)RunManagerEx.getInstanceEx(project);
    xcodeMetaData = XcodeMetaData.getInstance(project);
    // A batch of file events touching a schemes directory, or the directory itself, triggers a
    // full resync. The break stops after the first matching event, so at most one sync is queued
    // per directory per batch.
    project.getMessageBus()
      .connect()
      .subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener.Adapter() {
        @Override
        public void after(@NotNull final List<? extends VFileEvent> events) {
          for (final SchemesDir dir : collectSchemesDirs()) {
            for (final VFileEvent event : events) {
              if (FileUtil.isAncestor(dir.directory, new File(event.getPath()), false)) {
                // The sync waits until indexing ends and runs in a write action because it edits
                // run configurations and may write scheme files.
                DumbService.getInstance(project).runWhenSmart(new Runnable() {
                  @Override
                  public void run() {
                    new WriteAction() {
                      @Override
                      protected void run(@NotNull final Result result) throws Throwable {
                        syncRunConfigurations();
                      }
                    }.execute();
                  }
                });
                break;
              }
            }
          }
        }
      });
    // The listener turns configuration edits made outside a sync into scheme file writes and
    // deletions.
    runManager.addRunManagerListener(new XcodeSchemesManager.RunManagerListenerEx(project));

    // The initial sync runs once the project is initialized, on the UI thread, and is skipped if
    // the project was closed in the meantime. The default selection comes after it so that the
    // configurations made from schemes already exist.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
      @Override
      public void run() {
        UIUtil.invokeLaterIfNeeded(new Runnable() {
          @Override
          public void run() {
            new WriteAction() {
              @Override
              protected void run(@NotNull final Result result) throws Throwable {
                if (!project.isDisposed()) {
                  syncRunConfigurations();
                  selectDefaultConfiguration();
                }
              }
            }.execute();
          }
        });
      }
    });
  }

  /**
   * Workspace directories come first, then each project's in the order getAllProjects gives.
   * loadSchemes relies on this order, because a later scheme with the same name replaces an
   * earlier one.
   */
  private List<SchemesDir> collectSchemesDirs() {
    final LinkedHashSet<SchemesDir> dirs = new LinkedHashSet<SchemesDir>();
    addSchemesDirs(xcodeMetaData.getWorkspaceFile(), dirs);
    for (final PBXProjectFile projectFile : xcodeMetaData.getAllProjects()) {
      addSchemesDirs(projectFile, dirs);
    }
    return new ArrayList<SchemesDir>(dirs);
  }

  private static void addSchemesDirs(@Nullable final XCContainer container, final Collection<SchemesDir> destination) {
    if (container == null) return;

    // User directories are added before shared ones, so within one container a shared scheme wins
    // over a user scheme of the same name when loading.
    addSchemesDirsFrom(container.getUserDataDir(), container, false, destination);
    addSchemesDirsFrom(container.getSharedDataDir(), container, true, destination);
  }

  private static void addSchemesDirsFrom(final File dataDir,
                                         final XCContainer container,
                                         final boolean shared,
                                         final Collection<SchemesDir> destination) {
    // Matches by prefix, so any entry whose name starts with "xcschemes" counts; a null or
    // unlistable data directory adds nothing.
    final File[] dirs = dataDir == null ? null : dataDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(final File dir, final String name) {
        return name.startsWith(SCHEMES_DIR);
      }
    });
    if (dirs != null) {
      for (final File dir : dirs) {
        destination.add(new SchemesDir(dir, container, shared));
      }
    }
  }

  private synchronized void syncRunConfigurations() {
    updatingSchemes = true;

    final Map<String, SchemeData> schemes = loadSchemes();
    final Map<String, RunnerAndConfigurationSettings> configurations = getRunConfigurationsByName(runManager);

    final Set<RunnerAndConfigurationSettings> orphans = new LinkedHashSet<RunnerAndConfigurationSettings>();
    // Holds the schemes that have no configuration of the same name yet; e.g. schemes {App, Tests}
    // and configurations {App, Old} leave only Tests here.
    final LinkedHashMap<String, SchemeData> schemesToCreate = new LinkedHashMap<String, SchemeData>(schemes);
    schemesToCreate.keySet().removeAll(configurations.keySet());

    final Map<SchemeData, AppCodeRunConfigurationType> schemeTypeByData = new LinkedHashMap<SchemeData, AppCodeRunConfigurationType>();

    for (final Map.Entry<String, RunnerAndConfigurationSettings> entry : configurations.entrySet()) {
      final RunnerAndConfigurationSettings settings = entry.getValue();
      final SchemeData data = schemes.get(entry.getKey());
      // With no scheme of this name, an AppCode configuration that never had a scheme is kept and
      // later gets a scheme file. One that names a scheme is removed because its file is gone.
      // Other configuration kinds are left alone.
      if (data == null) {
        final AppCodeRunConfiguration config = getAppCodeConfiguration(settings);
        if (config != null) {
          if (config.getSchemeName() == null) {
            orphans.add(settings);
          } else {
            // the scheme of this configuration no longer exists
            runManager.removeConfiguration(settings);
          }
        }
      }
      else {
        final ConfigurationType existingType = settings.getType();
        // The scheme decides which configuration type it needs, given the current one. On a
        // mismatch the configuration is replaced by a new one of the required type, so it is
        // queued for creation with that type remembered.
        final AppCodeRunConfigurationType requiredType = data.scheme.getRunConfigurationType(myProject, existingType);
        if (requiredType != existingType) {
          runManager.removeConfiguration(settings);
          schemesToCreate.put(data.scheme.getName(), data);
          schemeTypeByData.put(data, requiredType);
        }
      }
    }

    for (SchemeData data : schemesToCreate.values()) {
      AppCodeRunConfigurationType type = schemeTypeByData.get(data);
      // Schemes new to the project get the type the scheme picks when there is no existing type to
      // go by.
      if (type == null) {
        type = data.scheme.getRunConfigurationType(myProject, null);
      }
      final RunnerAndConfigurationSettings newSettings = runManager.createRunConfiguration(data.scheme.getName(), type.getFactory());
      ((AppCodeRunConfiguration)newSettings.getConfiguration()).setContainer(data.container);
      // The new configuration is stored as shared exactly when its scheme came from a shared data
      // directory.
      runManager.addConfiguration(newSettings, data.shared);
    }

    // Binding schemes to configurations happens after all adds and removals, inside OrphanRemover,
    // so it sees the configurations created above.
    schemeDataByName = schemes;
    schemesBySettings = new THashMap<RunnerAndConfigurationSettings, XcodeScheme>();
    applySaveRunnables(new XcodeSchemesManager.OrphanRemover(schemes, orphans));

    updatingSchemes = false;
  }

  /**
   * Lets the consumer queue file actions, then runs them. Files that already exist are offered to
   * ReadonlyStatusHandler together, and actions on files still read-only afterwards are skipped. A
   * file with no VirtualFile yet, such as a scheme being created, is never skipped. Each
   * IOException is collected, so one failure does not stop the rest.
   */
  private void applySaveRunnables(Consumer<List<Pair<File, ? extends SaveRunnable>>> consumer) {
    final List<Pair<File, ? extends XcodeSchemesManager.SaveRunnable>> scheduler = new ArrayList<Pair<File, ? extends XcodeSchemesManager.SaveRunnable>>();
    // The consumer runs first and may change the in-memory maps even when its queued writes are
    // later skipped.
    consumer.consume(scheduler);

    final List<Pair<VirtualFile, ? extends SaveRunnable>> saveRunnables = new ArrayList<Pair<VirtualFile, ? extends SaveRunnable>>();
    final Set<VirtualFile> files = new HashSet<VirtualFile>();
    for (Pair<File, ? extends XcodeSchemesManager.SaveRunnable> pair : scheduler) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(pair.first);
      ContainerUtil.addIfNotNull(files, file);
      saveRunnables.add(Pair.create(file, pair.second));
    }

    Set<VirtualFile> readonly = new HashSet<VirtualFile>(Arrays.asList(ReadonlyStatusHandler.getInstance(myProject).ensureFilesWritable(files).getReadonlyFiles()));
    final List<IOException> errors = new ArrayList<IOException>();
    for (Pair<VirtualFile, ? extends SaveRunnable> pair : saveRunnables) {
      if (pair.first != null && readonly.contains(pair.first)) continue;
      try {
        pair.second.save();
      }
      catch (IOException err) {
        errors.add(err);
      }
    }
    notifySaveErrors(errors);
  }

  /**
   * Files in each directory are read in name order, and a later entry replaces an earlier one with
   * the same scheme name. The result therefore keeps one scheme per name, taken from the last
   * directory that has it. A file that cannot be read is logged and skipped.
   */
  private LinkedHashMap<String, SchemeData> loadSchemes() {
    final LinkedHashMap<String, SchemeData> schemes = new LinkedHashMap<String, SchemeData>();
    for (final SchemesDir dir : collectSchemesDirs()) {
      final File[] files = dir.directory.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String name) {
          return name.endsWith(DOT_SCHEME);
        }
      });
      if (files != null) {
        Arrays.sort(files, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            return o1.getName().compareTo(o2.getName());
          }
        });

        for (File file : files) {
          try {
            final XcodeScheme scheme = XcodeScheme.load(file);
            schemes.put(scheme.getName(), new SchemeData(scheme, dir.container, dir.shared));
          }
          catch (IOException err) {
            OCLog.LOG.info("Cannot read scheme file: " + file, err);
          }
        }
      }
    }
    return schemes;
  }

  /**
   * When several configurations share a name, only the first in the run manager's sorted order is
   * kept.
   */
  private static LinkedHashMap<String, RunnerAndConfigurationSettings> getRunConfigurationsByName(@NotNull final RunManagerEx runManager) {
    final LinkedHashMap<String, RunnerAndConfigurationSettings> map = new LinkedHashMap<String, RunnerAndConfigurationSettings>();
    for (final RunnerAndConfigurationSettings settings : runManager.getSortedConfigurations()) {
      if (map.containsKey(settings.getName())) {
        continue;
      }
      map.put(settings.getName(), settings);
    }
    return map;
  }

  @NotNull
  public synchronized Collection<XcodeScheme> getSchemes() {
    // The mapped schemes are wrapped read-only, so callers cannot add or remove through the
    // returned collection.
    final Collection<XcodeScheme> map = Collections.unmodifiableCollection(ContainerUtil.map(schemeDataByName.values(), new Function<SchemeData, XcodeScheme>() {
      @Override
      public XcodeScheme fun(SchemeData schemeData) {
        return schemeData.scheme;
      }
    }));
    return map;
  }

  @Nullable
  public synchronized XcodeScheme findScheme(@Nullable final String name) {
    final SchemeData data = schemeDataByName.get(name);
    return data == null ? null : data.scheme;
  }

  /**
   * Finds only configurations bound by a sync or by saveScheme; others give null.
   */
  @Nullable
  public synchronized XcodeScheme findScheme(@Nullable final RunnerAndConfigurationSettings settings) {
    return schemesBySettings.get(settings);
  }

  /**
   * The identity check makes a scheme object that has since been replaced under its name report
   * false, just as getContainer returns null for it.
   */
  public synchronized boolean isShared(@Nullable final XcodeScheme scheme) {
    final SchemeData data = scheme == null ? null : schemeDataByName.get(scheme.getName());
    return data != null && data.scheme == scheme && data.shared;
  }

  @Nullable
  public synchronized XCContainer getContainer(@Nullable final XcodeScheme scheme) {
    final SchemeData data = scheme == null ? null : schemeDataByName.get(scheme.getName());
    return data != null && data.scheme == scheme ? data.container : null;
  }

  /**
   * Shows one error notification listing each failure message on its own line; nothing is shown
   * when the list is empty.
   */
  private void notifySaveErrors(final List<IOException> errors) {
    if (errors.isEmpty()) {
      return;
    }
    final String errorsString = StringUtil.join(errors, new Function<IOException, String>() {
      @Override
      public String fun(IOException err) {
        return err.getMessage();
      }
    }, "\n");
    CidrNotifications.MESSAGES
      .createNotification(StringUtil.pluralize("Cannot save scheme"), errorsString, NotificationType.ERROR, null)
      .notify(myProject);
  }

  @Nullable
  private static AppCodeRunConfiguration getAppCodeConfiguration(@Nullable final RunnerAndConfigurationSettings settings) {
    final RunConfiguration config = settings == null ? null : settings.getConfiguration();
    return config instanceof AppCodeRunConfiguration ? (AppCodeRunConfiguration)config : null;
  }

  /**
   * Written schemes always go into the exact "xcschemes" directory of the user or shared data
   * directory and are named after the configuration. For example, a shared configuration "App"
   * gives xcschemes/App.xcscheme under the container's shared data directory.
   */
  @NotNull
  private static File getSchemeFile(@NotNull final AppCodeRunConfiguration config,
                                    @NotNull final XCContainer container,
                                    final boolean shared) {
    final File dataDir = shared ? container.getSharedDataDir() : container.getUserDataDir();
    final File file = new File(dataDir, SCHEMES_DIR + "/" + config.getName() + DOT_SCHEME);
    return file;
  }

  /**
   * Map entries are removed only when the name still maps to this same scheme object, so a
   * different scheme that took the name is kept. The file deletion is queued either way.
   */
  private synchronized void deleteScheme(@Nullable final RunnerAndConfigurationSettings settings, final List<Pair<File, ? extends SaveRunnable>> scheduler) {
    final XcodeScheme scheme = findScheme(settings);
    if (scheme == null) return;

    final String schemeName = scheme.getName();
    final SchemeData prevData = schemeDataByName.get(schemeName);
    if (prevData != null && prevData.scheme == scheme) {
      schemeDataByName.remove(schemeName);
      schemesBySettings.remove(settings);
    }

    scheduler.add(Pair.create(scheme.getFile(), new SaveRunnable() {
      @Override
      public void save() throws IOException {
        scheme.deleteFile();
      }
    }));
  }

  final synchronized void saveScheme(@Nullable final RunnerAndConfigurationSettings settings,
                                     final List<Pair<File, ? extends SaveRunnable>> scheduler) {
    // Needs an AppCode configuration that has a container; otherwise nothing happens.
    if (settings == null) return;
    final AppCodeRunConfiguration config = getAppCodeConfiguration(settings);
    if (config == null) return;

    final XCContainer container = config.getContainer();
    if (container == null) return;

    // The old binding is removed before the new put, so the value that put returns can only be a
    // different scheme that held the new name, never this configuration's own.
    final XcodeScheme existingScheme = findScheme(settings);
    if (existingScheme != null) {
      schemeDataByName.remove(existingScheme.getName());
      schemesBySettings.remove(settings);
    }

    // Sharing follows the run manager, so toggling a configuration's shared flag moves its scheme
    // between the user and shared directories.
    final boolean shared = runManager.isConfigurationShared(settings);
    final File schemeFile = getSchemeFile(config, container, shared);
    final XcodeScheme scheme;
    // Reusing the old document keeps the scheme's existing content, and fillFrom then writes the
    // configuration's settings into it.
    if (existingScheme != null) {
      scheme = XcodeScheme.create(schemeFile, existingScheme.getDocument());
    } else {
      scheme = XcodeScheme.create(schemeFile);
    }

    final SchemeData oldSchemeData = schemeDataByName.put(scheme.getName(), new SchemeData(scheme, container, shared));
    schemesBySettings.put(settings, scheme);
    config.setSchemeName(scheme.getName());
    scheme.fillFrom(config);

    // A rename or a move between directories leaves the old file behind, so its deletion is
    // queued. For example, renaming "App" to "App2" deletes App.xcscheme and writes App2.xcscheme.
    if (existingScheme != null && !FileUtil.filesEqual(existingScheme.getFile(), scheme.getFile())) {
      scheduler.add(Pair.create(existingScheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          existingScheme.deleteFile();
        }
      }));
    }
    // If another scheme held this name in a different file, such as one in another container, its
    // file is deleted so that only one scheme keeps the name.
    if (oldSchemeData != null && !FileUtil.filesEqual(oldSchemeData.scheme.getFile(), scheme.getFile())) {
      scheduler.add(Pair.create(oldSchemeData.scheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          oldSchemeData.scheme.deleteFile();
        }
      }));
    }
    // Writing is queued only when the scheme reports a change.
    if (scheme.isChanged()) {
      scheduler.add(Pair.create(scheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          scheme.save();
        }
      }));
    }
  }


  /**
   * Copies a loaded scheme into its configuration, making sharing, container and scheme name
   * follow the scheme's location. configureSchemeForBuilding may edit the scheme, so it is written
   * back when changed. The change event fired at the end reaches the listener, which ignores it
   * because this method runs only during a sync.
   */
  private void applySchemeToConfiguration(@Nullable RunnerAndConfigurationSettings newlyAddedSettings,
                                          @Nullable final SchemeData data,
                                          final List<Pair<File, ? extends SaveRunnable>> scheduler) {
    final AppCodeRunConfiguration runConfiguration = getAppCodeConfiguration(newlyAddedSettings);
    if (newlyAddedSettings == null || runConfiguration == null || data == null) return;
    runManager.shareConfiguration(newlyAddedSettings, data.shared);
    runConfiguration.setContainer(data.container);
    runConfiguration.setSchemeName(data.scheme.getName());
    data.scheme.applyTo(runConfiguration);
    data.scheme.configureSchemeForBuilding(runConfiguration);
    if (data.scheme.isChanged()) {
      scheduler.add(Pair.create(data.scheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          data.scheme.save();
        }
      }));
    }

    runManager.fireRunConfigurationChanged(newlyAddedSettings);
  }

  private void selectDefaultConfiguration() {
    // An existing selection is left alone; otherwise the first configuration of the first type
    // that has any is picked.
    if (runManager.getSelectedConfiguration() != null) {
      return;
    }

    for (ConfigurationType factory : runManager.getConfigurationFactories()) {
      List<RunnerAndConfigurationSettings> settingsList = runManager.getConfigurationSettingsList(factory);
      if (!settingsList.isEmpty()) {
        runManager.setSelectedConfiguration(settingsList.get(0));
        return;
      }
    }

    // With no configurations at all, a temporary one is created for the first type that can run
    // some target. The app run type is tried before the other AppCode types, which are tried in
    // factory order.
    final List<PBXTarget> targets = XcodeMetaData.getInstance(myProject).getTargets(null);
    if (targets.isEmpty()) return;

    AppCodeRunConfigurationType type = findTypeWithTargets(targets, AppCodeAppRunConfigurationType.getInstance());

    if (type == null) {
      for (ConfigurationType factory : runManager.getConfigurationFactories()) {
        if (factory instanceof AppCodeRunConfigurationType) {
          type = findTypeWithTargets(targets, (AppCodeRunConfigurationType)factory);
          if (type != null) {
            break;
          }
        }
      }
    }

    if (type == null) return;

    final RunnerAndConfigurationSettings settings = runManager.createRunConfiguration("Default", type.getFactory());
    final String suggestedName = ((AppCodeRunConfiguration)settings.getConfiguration()).suggestedName();
    if (suggestedName != null) {
      settings.setName(suggestedName);
    }
    // The configuration is temporary, and it is stored as shared only in unit test mode.
    settings.setTemporary(true);
    runManager.addConfiguration(settings, ApplicationManager.getApplication().isUnitTestMode());
    runManager.setSelectedConfiguration(settings);
  }

  /**
   * Returns the type itself when it accepts at least one of the targets, else null.
   */
  @Nullable
  private static AppCodeRunConfigurationType findTypeWithTargets(final List<PBXTarget> targets, @NotNull final AppCodeRunConfigurationType type) {
    return type.selectTargets(targets).isEmpty() ? null : type;
  }

  /**
   * One loaded or saved scheme, with the container it belongs to and whether it lives under the
   * shared data directory.
   */
  static class SchemeData {
    @NotNull final XcodeScheme scheme;
    @NotNull private final XCContainer container;
    private final boolean shared;

    private SchemeData(@NotNull final XcodeScheme scheme, @NotNull final XCContainer container, final boolean shared) {
      this.scheme = scheme;
      this.container = container;
      this.shared = shared;
    }
  }

  /**
   * A directory to scan for scheme files, tagged with its container and whether it sits under the
   * shared data directory.
   */
  private static class SchemesDir {
    @NotNull private final File directory;
    @NotNull private final XCContainer container;
    private final boolean shared;

    private SchemesDir(@NotNull final File directory, @NotNull final XCContainer container, final boolean shared) {
      this.directory = directory;
      this.container = container;
      this.shared = shared;
    }
  }

  /**
   * A queued file write or deletion, run by applySaveRunnables unless its file stays read-only.
   */
  interface SaveRunnable {
    void save() throws IOException;
  }

  /**
   * Final step of a sync: binds the fresh schemes to configurations and writes schemes for
   * configurations that never had one.
   */
  private class OrphanRemover implements Consumer<List<Pair<File, ? extends SaveRunnable>>> {
    private final Map<String, SchemeData> schemes;
    private final Set<RunnerAndConfigurationSettings> orphans;

    private OrphanRemover(Map<String, SchemeData> schemes, Set<RunnerAndConfigurationSettings> orphans) {
      this.schemes = schemes;
      this.orphans = orphans;
    }

    @Override
    public void consume(List<Pair<File, ? extends XcodeSchemesManager.SaveRunnable>> scheduler) {
      // bind the loaded schemes to the run configurations of the same name
      final Map<String, RunnerAndConfigurationSettings> configurations = getRunConfigurationsByName(runManager);
      for (final SchemeData data : schemes.values()) {
        // A scheme whose same-named configuration is missing or is not an AppCode configuration is
        // skipped.
        final RunnerAndConfigurationSettings settings = configurations.get(data.scheme.getName());
        if (getAppCodeConfiguration(settings) != null) {
          schemesBySettings.put(settings, data.scheme);
          applySchemeToConfiguration(settings, data, scheduler);
        }
      }

      // configurations without a scheme get one of their own
      for (RunnerAndConfigurationSettings orphan : orphans) {
        // Each orphan gets a new scheme file in its container's data directory, provided it has a
        // container.
        saveScheme(orphan, scheduler);
      }
    }
  }

  /**
   * Mirrors configuration edits into scheme files; every handler returns at once while a sync is
   * running.
   */
  class RunManagerListenerEx extends RunManagerAdapter {
    private final Project myProject;

    public RunManagerListenerEx(Project project) {
      myProject = project;
    }

    @Override
    public void runConfigurationAdded(@NotNull final RunnerAndConfigurationSettings settings) {
      if (updatingSchemes) {
        return;
      }

      saveScheme(settings);
    }

    @Override
    public void runConfigurationChanged(@NotNull final RunnerAndConfigurationSettings settings) {
      if (updatingSchemes) {
        return;
      }

      // Only configurations already bound to a scheme are written on change.
      final AppCodeRunConfiguration config = getAppCodeConfiguration(settings);
      if (config == null || config.getSchemeName() == null) {
        return;
      }

      saveScheme(settings);
    }

    @Override
    public void runConfigurationRemoved(@NotNull RunnerAndConfigurationSettings settings) {
      if (updatingSchemes) {
        return;
      }

      deleteScheme(settings);
    }

    /**
     * Clears the configuration's scheme name and container, then queues deletion of the file that
     * schemesBySettings binds to it.
     */
    private void deleteScheme(@NotNull final RunnerAndConfigurationSettings settings) {
      final AppCodeRunConfiguration config = getAppCodeConfiguration(settings);
      if (config == null || config.getSchemeName() == null) {
        return;
      }

      config.setSchemeName(null);
      config.setContainer(null);

      applySaveRunnables(new Consumer<List<Pair<File, ? extends SaveRunnable>>>() {
        @Override
        public void consume(List<Pair<File, ? extends SaveRunnable>> pairs) {
          if (updatingSchemes) {
            return;
          }
          XcodeSchemesManager.this.deleteScheme(settings, pairs);
        }
      });
    }

    /**
     * Queues and runs the write for one configuration through the outer saveScheme.
     */
    private void saveScheme(@NotNull final RunnerAndConfigurationSettings settings) {
      applySaveRunnables(new Consumer<List<Pair<File, ? extends SaveRunnable>>>() {
        @Override
        public void consume(List<Pair<File, ? extends SaveRunnable>> pairs) {
          if (updatingSchemes) {
            return;
          }
          XcodeSchemesManager.this.saveScheme(settings, pairs);
        }
      });
    }
  }
}
