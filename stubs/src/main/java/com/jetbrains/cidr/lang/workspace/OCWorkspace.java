// Stand-in for the C-family engine: the project's workspace, here the C-family and Swift source files under the
// project folder, all in one resolve configuration (read again when a file is created there), or the configurations a
// client (an imported build system) put in.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Service
public final class OCWorkspace {
  /** Extensions of the source files a configuration compiles. */
  public static final Set<String> SOURCE_EXTENSIONS = Set.of("swift", "h", "m", "mm", "c", "cc", "cpp", "cxx", "hpp", "hh", "modulemap");
  private static final Set<String> SKIPPED_FOLDERS = Set.of("build", ".build", "DerivedData", "target", "Pods", "node_modules");

  private final Project myProject;
  private final ModificationTrackers myTrackers = new ModificationTrackers();
  private volatile List<OCResolveConfiguration> myConfigurations;
  /** Whether the configuration is the folder's own (no client put its configurations in). */
  private volatile boolean myFolderFiles;

  public OCWorkspace(Project project) {
    myProject = project;
    // as the file-system changes reach the engine: a source file or folder created under the project folder joins the
    // folder's configuration (the same configuration, so the modules and symbols built over it stay hers)
    project.getMessageBus().connect().subscribe(com.intellij.openapi.vfs.VirtualFileManager.VFS_CHANGES, new com.intellij.openapi.vfs.newvfs.BulkFileListener() {
      @Override
      public void after(List<? extends com.intellij.openapi.vfs.newvfs.events.VFileEvent> events) {
        String basePath = myProject.getBasePath();
        if (!myFolderFiles || basePath == null) return;
        for (com.intellij.openapi.vfs.newvfs.events.VFileEvent event : events) {
          if (event instanceof com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent created && event.getPath().startsWith(basePath + "/") &&
              (created.isDirectory() || SOURCE_EXTENSIONS.contains(com.intellij.openapi.util.io.FileUtilRt.getExtension(created.getChildName())))) {
            setSources("Default", collectSources());
            return;
          }
        }
      }
    });
  }

  public static OCWorkspace getInstance(Project project) {
    return project.getService(OCWorkspace.class);
  }

  public Project getProject() {
    return myProject;
  }

  /** The workspace's configurations: one, over every source file under the project folder. */
  public List<OCResolveConfiguration> getConfigurations() {
    List<OCResolveConfiguration> result = myConfigurations;
    if (result == null) {
      synchronized (this) {
        result = myConfigurations;
        if (result == null) {
          myConfigurations = result = List.of(new Configuration(myProject, "Default", collectSources()));
          myFolderFiles = true;
        }
      }
    }
    return result;
  }

  /** The configurations a client put into the workspace (here every client sees them all). */
  public List<OCResolveConfiguration> getConfigurations(String clientKey) {
    return getConfigurations();
  }

  public List<OCResolveConfiguration> getConfigurationsForFile(VirtualFile file) {
    if (file == null) return Collections.emptyList();
    List<OCResolveConfiguration> result = new java.util.ArrayList<>();
    for (OCResolveConfiguration configuration : getConfigurations()) {
      if (configuration.hasSourceFile(file)) result.add(configuration);
    }
    return result;
  }

  public OCResolveConfiguration getConfigurationById(String id) {
    for (OCResolveConfiguration configuration : getConfigurations()) {
      if (configuration.getUniqueId().equals(id)) return configuration;
    }
    return null;
  }

  /** The source files of the workspace's configurations. */
  /** Whether the file is one of the workspace's project files. */
  public boolean isInProject(VirtualFile file) {
    return file != null && getProjectFiles().contains(file);
  }

  public java.util.Collection<VirtualFile> getProjectFiles() {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (OCResolveConfiguration configuration : getConfigurations()) {
      if (configuration instanceof Configuration) result.addAll(((Configuration)configuration).getSources());
    }
    return result;
  }

  /** The library files of the workspace: none (its configurations are the project folder's files only). */
  public java.util.Collection<VirtualFile> getAllLibraryFiles() {
    return Collections.emptyList();
  }

  public ModificationTrackers getModificationTrackers() {
    return myTrackers;
  }

  /** Reads the project folder again (files added or removed) and tells the workspace listeners. */
  public void refresh() {
    synchronized (this) {
      myConfigurations = null;
    }
    myTrackers.getProjectFilesListTracker().incModificationCount();
    myTrackers.getCompilerSettingsTracker().incModificationCount();
    myProject.getMessageBus().syncPublisher(OCWorkspaceListener.TOPIC)
      .workspaceChanged(new OCWorkspaceListener.OCWorkspaceEvent(true, true, true, true));
  }

  /** Gives the configuration of that id these source files (the configuration stays, so what was built over it, such as
   * another configuration's view of its module, sees them) and tells the workspace listeners. */
  public void setSources(String id, Set<VirtualFile> sources) {
    for (OCResolveConfiguration c : getConfigurations()) {
      if (c instanceof Configuration && c.getUniqueId().equals(id)) ((Configuration)c).mySources = Collections.unmodifiableSet(new LinkedHashSet<>(sources));
    }
    myTrackers.getProjectFilesListTracker().incModificationCount();
    myProject.getMessageBus().syncPublisher(OCWorkspaceListener.TOPIC)
      .workspaceChanged(new OCWorkspaceListener.OCWorkspaceEvent(false, true, false, false));
  }

  private Set<VirtualFile> collectSources() {
    Set<VirtualFile> result = new LinkedHashSet<>();
    String basePath = myProject.getBasePath();
    if (basePath == null) return result;
    Path root = Paths.get(basePath);
    if (!Files.isDirectory(root)) return result;
    try {
      Files.walkFileTree(root, new SimpleFileVisitor<>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
          String name = dir.getFileName() == null ? "" : dir.getFileName().toString();
          if (!dir.equals(root) && (name.startsWith(".") || SKIPPED_FOLDERS.contains(name))) return FileVisitResult.SKIP_SUBTREE;
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
          String name = file.getFileName().toString();
          int dot = name.lastIndexOf('.');
          if (dot >= 0 && SOURCE_EXTENSIONS.contains(name.substring(dot + 1))) result.add(new VirtualFile(file));
          return FileVisitResult.CONTINUE;
        }
      });
    }
    catch (IOException ignored) {
    }
    return result;
  }

  /** Counters that grow when the workspace's files or compiler settings change. */
  public static final class ModificationTrackers {
    private final SimpleModificationTracker myCompilerSettingsTracker = new SimpleModificationTracker();
    private final SimpleModificationTracker myProjectFilesListTracker = new SimpleModificationTracker();
    private final SimpleModificationTracker myResolveConfigurationsTracker = new SimpleModificationTracker();

    public SimpleModificationTracker getResolveConfigurationsTracker() {
      return myResolveConfigurationsTracker;
    }

    public SimpleModificationTracker getCompilerSettingsTracker() {
      return myCompilerSettingsTracker;
    }

    public SimpleModificationTracker getProjectFilesListTracker() {
      return myProjectFilesListTracker;
    }

    /** Grows when the selected resolve configuration changes (the host has one configuration: never). */
    public SimpleModificationTracker getSelectedResolveConfigurationTracker() {
      return mySelectedResolveConfigurationTracker;
    }

    /** Grows when source files are added or removed (with the project's files list). */
    public SimpleModificationTracker getSourceFilesTracker() {
      return myProjectFilesListTracker;
    }

    private final SimpleModificationTracker mySelectedResolveConfigurationTracker = new SimpleModificationTracker();

  }

  /** The one resolve configuration: a name and the source files it compiles. */
  public static final class Configuration extends com.intellij.openapi.util.UserDataHolderBase implements OCResolveConfiguration {
    private final Project myProject;
    private final String myName;
    private String myUniqueId;
    private volatile Set<VirtualFile> mySources;

    private final java.util.Map<com.jetbrains.cidr.lang.OCLanguageKind, com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?>> mySwitches;

    public Configuration(Project project, String name, Set<VirtualFile> sources) {
      this(project, name, sources, java.util.Map.of());
    }

    /** A configuration with the compiler switches of each of its languages. */
    public Configuration(Project project, String name, Set<VirtualFile> sources,
                         java.util.Map<com.jetbrains.cidr.lang.OCLanguageKind, com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?>> switches) {
      myProject = project;
      myName = name;
      mySources = Collections.unmodifiableSet(sources);
      mySwitches = switches;
    }

    @Override
    public OCCompilerSettings getCompilerSettings(com.jetbrains.cidr.lang.OCLanguageKind languageKind) {
      com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> switches = mySwitches.get(languageKind);
      if (switches == null) return OCCompilerSettings.EMPTY;
      return new OCCompilerSettings() {
        @Override
        public com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> getCompilerSwitches() {
          return switches;
        }
      };
    }

    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public String getName() {
      return myName;
    }

    @Override
    public String getUniqueId() {
      return myUniqueId != null ? myUniqueId : myName;
    }

    @Override
    public Set<VirtualFile> getSources() {
      return mySources;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  /** A model of the workspace's configurations that a client fills and then commits in place of (or beside) the current ones. */
  public ModifiableModel getModifiableModel(String clientKey, boolean clear) {
    return new ModifiableModel(this, clear);
  }

  public static final class ModifiableModel implements com.intellij.openapi.Disposable {
    private final OCWorkspace myWorkspace;
    private final boolean myClear;
    private final java.util.List<ConfigurationModel> myConfigurations = new java.util.ArrayList<>();
    private final Object myInterner = new Object();
    private int myClientVersion;
    private boolean myDisposed;

    ModifiableModel(OCWorkspace workspace, boolean clear) {
      myWorkspace = workspace;
      myClear = clear;
    }

    public void setClientVersion(int version) {
      myClientVersion = version;
    }

    public int getClientVersion() {
      return myClientVersion;
    }

    /** Shares equal strings among the configurations built through this model. */
    public Object getInterner() {
      return myInterner;
    }

    public ConfigurationModel addConfiguration(String id, String displayName) {
      return addConfiguration(id, displayName, null, "/");
    }

    public ConfigurationModel addConfiguration(String id, String displayName, OCVariant variant, String dirSeparators) {
      ConfigurationModel configuration = new ConfigurationModel(id, displayName, variant);
      myConfigurations.add(configuration);
      return configuration;
    }

    public java.util.List<ConfigurationModel> getConfigurations() {
      return myConfigurations;
    }

    public void preCommit() {
    }

    /** Makes the added configurations the workspace's (beside the current ones unless the model clears them; the folder's files when none
     * is left); true when they changed. */
    public boolean commit() {
      if (myDisposed) return false;
      java.util.List<OCResolveConfiguration> result = new java.util.ArrayList<>();
      if (!myClear) result.addAll(myWorkspace.getConfigurations());
      for (ConfigurationModel model : myConfigurations) {
        java.util.Map<com.jetbrains.cidr.lang.OCLanguageKind, com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?>> switches = new java.util.HashMap<>();
        model.myLanguageSettings.forEach((kind, settings) -> {
          if (settings.getCompilerSwitches() != null) switches.put(kind, settings.getCompilerSwitches());
        });
        Configuration configuration = new Configuration(myWorkspace.myProject, model.getDisplayName(), new LinkedHashSet<>(model.getSources().keySet()), switches);
        configuration.myUniqueId = model.getId(); // the client's display name is the name, its id the unique id
        result.add(configuration);
      }
      boolean changed = myClear || !myConfigurations.isEmpty();
      synchronized (myWorkspace) {
        // No client configuration at all (e.g. a folder without a project file): the folder's own files stay the workspace.
        myWorkspace.myConfigurations = result.isEmpty() ? null : java.util.List.copyOf(result);
        myWorkspace.myFolderFiles = false;
      }
      if (changed) {
        myWorkspace.myTrackers.getProjectFilesListTracker().incModificationCount();
        myWorkspace.myTrackers.getCompilerSettingsTracker().incModificationCount();
      }
      return changed;
    }

    @Override
    public void dispose() {
      myDisposed = true;
    }
  }

  /** One configuration being built: its per-language compiler settings and its source files. */
  public static final class ConfigurationModel {
    private final String myId;
    private final String myDisplayName;
    private final OCVariant myVariant;
    private final java.util.Map<com.jetbrains.cidr.lang.OCLanguageKind, CompilerSettingsModel> myLanguageSettings = new java.util.LinkedHashMap<>();
    private final java.util.Map<VirtualFile, CompilerSettingsModel> mySources = new java.util.LinkedHashMap<>();

    ConfigurationModel(String id, String displayName, OCVariant variant) {
      myId = id;
      myDisplayName = displayName;
      myVariant = variant;
    }

    public String getId() { return myId; }

    public String getDisplayName() { return myDisplayName; }

    public OCVariant getVariant() { return myVariant; }

    public CompilerSettingsModel getLanguageCompilerSettings(com.jetbrains.cidr.lang.OCLanguageKind kind) {
      return myLanguageSettings.computeIfAbsent(kind, k -> new CompilerSettingsModel());
    }

    public CompilerSettingsModel addSource(VirtualFile file, com.jetbrains.cidr.lang.OCLanguageKind kind) {
      return mySources.computeIfAbsent(file, f -> new CompilerSettingsModel());
    }

    public java.util.Map<VirtualFile, CompilerSettingsModel> getSources() { return mySources; }

    @Override
    public String toString() { return myId; }
  }

  /** The compiler, its working folder, switches and defines of a language or of one file. */
  public static final class CompilerSettingsModel {
    private com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind myKind;
    private java.io.File myExecutable;
    private java.io.File myWorkingDir;
    private com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> mySwitches;
    private java.util.List<String> myDefines = java.util.List.of();

    public void setCompiler(com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind kind, java.io.File executable, java.io.File workingDir) {
      myKind = kind;
      myExecutable = executable;
      myWorkingDir = workingDir;
    }

    public void setCompilerSwitches(com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> switches) { mySwitches = switches; }

    public void setPreprocessorDefines(java.util.List<String> defines) { myDefines = defines; }

    public com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind getCompilerKind() { return myKind; }

    public java.io.File getCompilerExecutable() { return myExecutable; }

    public java.io.File getCompilerWorkingDir() { return myWorkingDir; }

    public com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> getCompilerSwitches() { return mySwitches; }

  }
}
