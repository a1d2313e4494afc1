// Stand-in for the C-family engine: the project's workspace, here the C-family and Swift source files under the
// project folder, all in one resolve configuration.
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

  public OCWorkspace(Project project) {
    myProject = project;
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
        }
      }
    }
    return result;
  }

  public List<OCResolveConfiguration> getConfigurationsForFile(VirtualFile file) {
    if (file == null) return Collections.emptyList();
    for (OCResolveConfiguration configuration : getConfigurations()) {
      if (configuration.hasSourceFile(file)) return getConfigurations();
    }
    return Collections.emptyList();
  }

  public OCResolveConfiguration getConfigurationById(String id) {
    for (OCResolveConfiguration configuration : getConfigurations()) {
      if (configuration.getName().equals(id)) return configuration;
    }
    return null;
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

    public SimpleModificationTracker getCompilerSettingsTracker() {
      return myCompilerSettingsTracker;
    }

    public SimpleModificationTracker getProjectFilesListTracker() {
      return myProjectFilesListTracker;
    }

    public ModificationTracker getSourceFilesListTracker() {
      return myProjectFilesListTracker;
    }
  }

  /** The one resolve configuration: a name and the source files it compiles. */
  public static final class Configuration implements OCResolveConfiguration {
    private final Project myProject;
    private final String myName;
    private final Set<VirtualFile> mySources;

    public Configuration(Project project, String name, Set<VirtualFile> sources) {
      myProject = project;
      myName = name;
      mySources = Collections.unmodifiableSet(sources);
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
    public Set<VirtualFile> getSources() {
      return mySources;
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
