// Stand-in for the C-family engine: a project's workspace (Xcode metadata, package manager, ...): it is loaded when the
// project opens, may be linked to a folder, and computes the project's content roots.
package com.jetbrains.cidr.project.workspace;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class CidrWorkspace {
  private static final Logger LOG = Logger.getInstance(CidrWorkspace.class);

  protected final @NotNull Project myProject;
  protected volatile @Nullable File myContentRoot;
  private volatile @Nullable Path myLinkedPath;
  private volatile boolean myInitialized;
  private volatile @NotNull Set<File> myFilesOutsideContentRoots = Collections.emptySet();

  protected CidrWorkspace(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /** Loads the workspace when the project opens: initializes it once. True when it is loaded now. */
  public boolean load(boolean projectOpening) {
    if (myInitialized) return true;
    return initializeAndStart();
  }

  /** Marks the workspace initialized; false when it already was. */
  protected boolean initializeAndStart() {
    if (myInitialized) return false;
    myInitialized = true;
    return true;
  }

  public boolean isInitialized() {
    return myInitialized;
  }

  protected void unload(boolean projectClosing) {
    myInitialized = false;
  }

  /** Whether the workspace should load for this project at all. */
  protected boolean shouldLoadWorkspaceForProject() {
    return true;
  }

  public boolean isLinked() {
    return myLinkedPath != null;
  }

  public void linkWithProject(@NotNull Path path) {
    myLinkedPath = path;
  }

  public void unlink() {
    myLinkedPath = null;
  }

  /** The folder the workspace is linked to, else the project's base folder. */
  public @NotNull Path getProjectPath() {
    Path linked = myLinkedPath;
    if (linked != null) return linked;
    String base = myProject.getBasePath();
    return Paths.get(base == null ? "." : base);
  }

  public @Nullable File getContentRoot() {
    return myContentRoot;
  }

  /** The content root in use: the one chosen, else the project's folder. */
  public @Nullable File getEffectiveContentRoot() {
    File root = myContentRoot;
    return root != null ? root : getProjectPath().toFile();
  }

  public void changeContentRoot(@Nullable File contentRoot) {
    myContentRoot = contentRoot;
  }

  /** Collects the roots again and makes them the project's roots. */
  public void updateContentRoots() {
    OCRootsSynchronizer.RootsInfo info = collectRootsInfo(myContentRoot);
    OCRootsSynchronizer.getInstance(myProject).setRoots(info);
    afterUpdateContentRoots(info);
  }

  protected abstract @NotNull OCRootsSynchronizer.RootsInfo collectRootsInfo(@Nullable File contentRoot);

  public @NotNull List<File> collectExcludeRoots(@Nullable File contentRoot) {
    return Collections.emptyList();
  }

  /** Roots made of the configurations' source files and the given content, source and exclude folders. */
  protected @NotNull OCRootsSynchronizer.RootsInfo createRootsInfo(@NotNull Collection<? extends OCResolveConfiguration> configurations,
                                                                   @NotNull Collection<? extends File> contentRoots,
                                                                   @NotNull Collection<? extends File> sourceFolders,
                                                                   @NotNull Collection<? extends File> excludeFolders) {
    OCRootsSynchronizer.RootsInfo info = new OCRootsSynchronizer.RootsInfo();
    info.contentRoots.addAll(contentRoots);
    info.explicitSourceFolders.addAll(sourceFolders);
    info.explicitExcludeFolders.addAll(excludeFolders);
    for (OCResolveConfiguration configuration : configurations) {
      for (VirtualFile file : configuration.getSources()) info.sourceFiles.add(new File(file.getPath()));
    }
    return info;
  }

  /** The source files outside every content root. */
  protected @NotNull Set<File> collectFilesOutsideContentRoots(@NotNull OCRootsSynchronizer.RootsInfo rootsInfo) {
    return OCRootsSynchronizer.collectFilesNotUnder(rootsInfo.contentRoots, rootsInfo.sourceFiles);
  }

  protected void afterUpdateContentRoots(@NotNull OCRootsSynchronizer.RootsInfo rootsInfo) {
    myFilesOutsideContentRoots = Collections.unmodifiableSet(new LinkedHashSet<>(collectFilesOutsideContentRoots(rootsInfo)));
  }

  public @NotNull Set<File> getFilesOutsideContentRoots() {
    return myFilesOutsideContentRoots;
  }

  /** Tells about the source files outside the content roots (logged). */
  protected void reportFilesOutsideContentRoot(@NotNull String message, @Nullable Object notificationData) {
    if (!myFilesOutsideContentRoots.isEmpty()) LOG.info(message + ": " + myFilesOutsideContentRoots);
  }

  public @NotNull State getBaseState() {
    File root = myContentRoot;
    Path linked = myLinkedPath;
    return new State(root == null ? null : root.getPath(), linked == null ? null : linked.toString());
  }

  public void loadBaseState(@NotNull State state) {
    myContentRoot = state.contentRoot == null ? null : new File(state.contentRoot);
    myLinkedPath = state.linkedPath == null ? null : Paths.get(state.linkedPath);
  }

  /** The persisted part every workspace shares: its content root and linked folder. */
  public static class State {
    public final @Nullable String contentRoot;
    public final @Nullable String linkedPath;

    public State(@Nullable String contentRoot, @Nullable String linkedPath) {
      this.contentRoot = contentRoot;
      this.linkedPath = linkedPath;
    }

    public @NotNull Element createElement() {
      Element element = new Element("state");
      if (contentRoot != null) element.setAttribute("CONTENT_ROOT", contentRoot);
      if (linkedPath != null) element.setAttribute("LINKED_PATH", linkedPath);
      return element;
    }

    public static @NotNull State loadStateElement(@NotNull Element element) {
      return new State(element.getAttributeValue("CONTENT_ROOT"), element.getAttributeValue("LINKED_PATH"));
    }
  }

  public void changeContentRoot(@Nullable com.intellij.openapi.vfs.VirtualFile contentRoot) {
    changeContentRoot(contentRoot == null ? null : new File(contentRoot.getPath()));
  }
}
