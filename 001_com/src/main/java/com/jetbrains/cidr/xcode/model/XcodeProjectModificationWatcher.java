/*
 * Keeps the loaded Xcode project models in step with file system changes, handling each batch of
 * virtual file events after it has been applied. Every event is checked against the file reference
 * trees of all loaded projects. Deletes made inside the IDE are removed from each project, and
 * moves or renames of referenced paths are passed on as old/new path pairs. Any relevant change,
 * including changes found by a refresh or made under a project's associated file roots, clears
 * each project's references cache and bumps the references tracker once per batch. Reference trees
 * and roots are gathered at most once per batch, and only when an event needs them.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.workspace.OCWorkspaceModificationTrackers;

import gnu.trove.THashSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectModificationWatcher extends OCWorkspaceModificationTrackers {
  private final Project project;

  public XcodeProjectModificationWatcher(@NotNull Project project) {
    super(project);
    this.project = project;
  }

  /**
   * Nothing is watched until this runs. Each call opens a new message bus connection and adds a
   * listener, so calling it twice would process every batch twice.
   */
  void start() {
      this.project.getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener.Adapter() {
        public void after(@NotNull List<? extends VFileEvent> events) {
          // Set by any event that touches referenced items. It drives the single cache reset and
          // tracker bump at the end of the batch.
          boolean hasChanges = false;
          // Holds only deletes made inside the IDE, and a set folds repeated paths into one.
          Set<String> delete = new THashSet();
          List<Couple<String>> moveOrRenameEvents = new ArrayList();
          // Computed only when some event reaches the final catch-all branch and the
          // reference-tree check has not already answered.
          XcodeProjectModificationWatcher.LazyValue<Set<VirtualFile>> roots = new XcodeProjectModificationWatcher.LazyValue<Set<VirtualFile>>() {
            @Override
            @NotNull
            protected Set<VirtualFile> calc() {
              THashSet roots = new THashSet();
              for (PBXProjectFile project : XcodeMetaData.getInstance(XcodeProjectModificationWatcher.this.project).getAllProjects()) {
                ContainerUtil.addAllNotNull(roots, project.getAssociatedFileRoots());
              }

              return roots;
            }
          };
          XcodeProjectModificationWatcher.LazyValue<List<FileRefTree>> fileRefTrees = new XcodeProjectModificationWatcher.LazyValue<List<FileRefTree>>() {
            @Override
            @NotNull
            protected List<FileRefTree> calc() {
              List<FileRefTree> fileRefTrees = new ArrayList();
              for (PBXProjectFile projectFile : XcodeMetaData.getInstance(XcodeProjectModificationWatcher.this.project).getAllProjects()) {
                FileRefTree fileRefTree = projectFile.getFileRefTree();
                fileRefTrees.add(fileRefTree);
              }

              return fileRefTrees;
            }
          };

          for (VFileEvent event : events) {
            // Content edits are skipped, since changing a file's text leaves the project's
            // references as they were.
            if (!(event instanceof VFileContentChangeEvent)) {
              if (event instanceof VFilePropertyChangeEvent) {
                VFilePropertyChangeEvent propertyEvent = (VFilePropertyChangeEvent)event;
                // Only renames matter here; other property changes are ignored.
                if ("name".equals(propertyEvent.getPropertyName())) {
                  String oldName = (String)propertyEvent.getOldValue();
                  if (!Comparing.equal(oldName, (String)propertyEvent.getNewValue())) {
                    File newFile = new File(event.getPath());
                    String path = newFile.getPath();
                    // The old path is the new file's parent plus the old name. Renaming a.m to b.m
                    // in /p/src gives old path /p/src/a.m and new path /p/src/b.m.
                    String oldPath = (new File(newFile.getParentFile(), oldName)).getPath();
                    if (hasItemsUnderPath(oldPath, fileRefTrees)) {
                      hasChanges = true;
                      moveOrRenameEvents.add(Couple.of(oldPath, path));
                    } else if (!hasChanges && hasItemsUnderPath(path, fileRefTrees)) {
                      hasChanges = true;
                    }
                  }
                }
              } else if (event instanceof VFileDeleteEvent) {
                // Deletes found by a refresh only invalidate caches; they are not removed from the
                // projects.
                if (event.isFromRefresh()) {
                  hasChanges = hasChanges || hasItemsUnderPath(event.getPath(), fileRefTrees);
                } else {
                  String path = event.getPath();
                  if (hasItemsUnderPath(path, fileRefTrees)) {
                    delete.add(path);
                    hasChanges = true;
                  }
                }
              } else if (event instanceof VFileMoveEvent) {
                String newPath = event.getPath();
                VirtualFile oldParent = ((VFileMoveEvent)event).getOldParent();
                if (oldParent == null) {
                  continue;
                }

                // A move keeps the file's name, so the old path is the old parent plus that name.
                // Moving /a/x.m into /b gives old path /a/x.m.
                String oldPath = (new File(oldParent.getPath(), (new File(newPath)).getName())).getPath();
                if (oldPath.equals(newPath)) {
                  continue;
                }

                // As with deletes, moves found by a refresh only mark the batch as changed; no
                // rename is sent.
                if (event.isFromRefresh()) {
                  hasChanges = hasChanges || hasItemsUnderPath(oldPath, fileRefTrees);
                } else if (hasItemsUnderPath(oldPath, fileRefTrees)) {
                  moveOrRenameEvents.add(Couple.of(oldPath, newPath));
                  hasChanges = true;
                }
              } else {
                // Creations, copies and any other events count if they fall under a referenced
                // path or an associated root. The or-chain stops early, so roots are not built
                // once hasChanges is already set.
                hasChanges = hasChanges || hasItemsUnderPath(event.getPath(), fileRefTrees) || isUnderAssociatedFileRoot(roots, event.getFile());
              }
            }
          }

          // Deletes are applied to every project before any renames are.
          if (!delete.isEmpty()) {
            for (PBXProjectFile projectFile : XcodeMetaData.getInstance(XcodeProjectModificationWatcher.this.project).getAllProjects()) {
              projectFile.getManipulator().remove(delete, true);
            }
          }

          if (!moveOrRenameEvents.isEmpty()) {
            renameFilesInXcodeProject(XcodeProjectModificationWatcher.this.project, moveOrRenameEvents);
          }

          // The caches are cleared before the count rises, so code reacting to the new count
          // rebuilds from cleared caches.
          if (hasChanges) {
            XcodeProjectModificationWatcher.this.resetReferencesCache();
            XcodeProjectModificationWatcher.this.getReferencesChangesTracker().incModificationCount();
          }
        }
      });
  }

  /**
   * True as soon as one project's tree has a node at the path whose subtree holds a node with
   * references or associated files. STOP_ON_REFERENCE halts the walk at that node, and the halted
   * walk counts as a hit. A path with no node in any tree gives false.
   */
  private static boolean hasItemsUnderPath(@NotNull String oldPath, @NotNull XcodeProjectModificationWatcher.LazyValue<List<FileRefTree>> fileRefTrees) {
    for (FileRefTree fileRefTree : fileRefTrees.get()) {
      FileRefTree tree = fileRefTree.getSubTree(oldPath, false);
      if (tree != null && !tree.processRecursively(STOP_ON_REFERENCE)) {
        return true;
      }
    }

    return false;
  }

  /**
   * A missing file gives false. Because isAncestor is called non-strictly, a file that is itself a
   * root counts as under it.
   */
  private static boolean isUnderAssociatedFileRoot(@NotNull XcodeProjectModificationWatcher.LazyValue<Set<VirtualFile>> roots, @Nullable VirtualFile vFile) {
    if (vFile == null) {
      return false;
    } else {
      for (VirtualFile root : roots.get()) {
        if (VfsUtilCore.isAncestor(root, vFile, false)) {
          return true;
        }
      }

      return false;
    }
  }

  private static void renameFilesInXcodeProject(@NotNull Project project, @NotNull List<Couple<String>> paths) {
    for (PBXProjectFile projectFile : XcodeMetaData.getInstance(project).getAllProjects()) {
      projectFile.getManipulator().rename(paths);
    }

  }

  /**
   * Lets the walk continue only through nodes that have no associated files and no references.
   */
  public static final FileRefTree.Processor STOP_ON_REFERENCE = new FileRefTree.Processor() {
    @Override
    public boolean process(@NotNull FileRefTree tree) {
      return tree.getAssociatedFileCount() < 1 && tree.getReferences().isEmpty();
    }
  };

  private void resetReferencesCache() {
    for (PBXProjectFile file : XcodeMetaData.getInstance(this.project).getAllProjects()) {
      file.resetReferencesCache();
    }

  }

  /**
   * Caches the first result of calc for one listener call, so repeated checks in a batch reuse it.
   * There is no locking, so each instance is used by one thread only.
   */
  private abstract static class LazyValue<T> {
    private T val;

    private LazyValue() {
    }

    @NotNull
    public T get() {
      if (this.val == null) {
        this.val = this.calc();
      }

      return this.val;
    }

    @NotNull
    protected abstract T calc();
  }
}
