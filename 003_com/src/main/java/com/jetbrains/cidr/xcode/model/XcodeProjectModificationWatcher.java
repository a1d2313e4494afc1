/*
 * Keeps the Xcode project models in step with file system changes made to a project. Each batch of
 * file events is checked against the file reference trees of every project. Deletions and renames
 * or moves made from the IDE are collected, and other relevant events only mark the batch as
 * changed. After the loop, deletions are applied before renames. If anything relevant changed,
 * reference caches are reset and a REFERENCES_CHANGED event is sent. Nothing is watched until
 * start is called, and each call adds its own subscription.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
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
import com.jetbrains.cidr.PathTreeBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectModificationWatcher {
  @NotNull private final Project myProject;
  @NotNull private final XcodeMetaData myMetaData;

  public XcodeProjectModificationWatcher(@NotNull Project project, @NotNull XcodeMetaData metaData) {
    myProject = project;
    myMetaData = metaData;
  }

  /**
   * Each call opens a new message bus connection, so the listener runs once per call for every
   * batch of file events.
   */
  void start() {
    myProject.getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override
      public void after(@NotNull List<? extends VFileEvent> events) {
        boolean changed = false;
        final Set<String> modifiedFolders = new HashSet<>();
        final List<Couple<String>> renamedFiles = new ArrayList<>();

        // Computed at most once per batch, and only when an event that falls to the last branch
        // reaches isUnderAssociatedFileRoot with a non-null file.
        final LazyValue<Set<VirtualFile>> associatedFileRoots = new LazyValue<Set<VirtualFile>>() {
          @Override
          @NotNull
          protected Set<VirtualFile> calc() {
            Set<VirtualFile> roots = new HashSet<>();
            for (PBXProjectFile each : myMetaData.getAllProjects()) {
              ContainerUtil.addAllNotNull(roots, each.getAssociatedFileRoots());
            }
            return roots;
          }
        };

        // Shared by every hasItemsUnderPath call in this batch, so the trees are collected once
        // however many events need them.
        final LazyValue<List<FileRefTree>> fileRefTrees = new LazyValue<List<FileRefTree>>() {
          @Override
          @NotNull
          protected List<FileRefTree> calc() {
            ArrayList<FileRefTree> result = new ArrayList<>();
            for (PBXProjectFile each : myMetaData.getAllProjects()) {
              result.add(each.getFileRefTree());
            }
            return result;
          }
        };

        for (VFileEvent event : events) {
          if (event instanceof VFileContentChangeEvent) {
            // Content changes are ignored
          }
          else if (event instanceof VFilePropertyChangeEvent) {
            VFilePropertyChangeEvent e = (VFilePropertyChangeEvent)event;
            final String propName = e.getPropertyName();
            // Only name changes matter here; other property changes leave references untouched.
            if (!VirtualFile.PROP_NAME.equals(propName)) {
              continue;
            }
            String oldName = (String)e.getOldValue();
            String newName = (String)e.getNewValue();
            if (Objects.equals(oldName, newName)) {
              continue;
            }

            File newIo = new File(event.getPath());
            final String newPath = newIo.getPath();
            // The event holds only the new path, so the old path is rebuilt from the same parent
            // and the old name: renaming /a/b/Old.m to New.m gives oldPath /a/b/Old.m.
            final String oldPath = new File(newIo.getParentFile(), oldName).getPath();

            if (hasItemsUnderPath(oldPath, fileRefTrees)) {
              changed = true;
              renamedFiles.add(Couple.of(oldPath, newPath));
            }
            else if (!changed) {
              if (hasItemsUnderPath(newPath, fileRefTrees)) {
                changed = true;
              }
            }
          }
          else if (event instanceof VFileDeleteEvent) {
            // Deletions found by a refresh only mark the change. Deletions made from the IDE also
            // have their references removed from the project files below.
            if (event.isFromRefresh()) {
              changed = changed || hasItemsUnderPath(event.getPath(), fileRefTrees);
            }
            else {
              String pathToDelete = event.getPath();
              if (hasItemsUnderPath(pathToDelete, fileRefTrees)) {
                modifiedFolders.add(pathToDelete);
                changed = true;
              }
            }
          }
          else if (event instanceof VFileMoveEvent) {
            String newPath = event.getPath();
            VirtualFile oldParent = ((VFileMoveEvent) event).getOldParent();
            if (oldParent == null) continue;
            // A move keeps the file name, so the old path is the old parent plus the current name:
            // moving /x/A.h into /y gives oldPath /x/A.h. An equal path means nothing moved.
            String oldPath = new File(oldParent.getPath(), new File(newPath).getName()).getPath();
            if (oldPath.equals(newPath)) continue;
            if (event.isFromRefresh()) {
              changed = changed || hasItemsUnderPath(oldPath, fileRefTrees);
            }
            else {
              if (hasItemsUnderPath(oldPath, fileRefTrees)) {
                renamedFiles.add(Couple.of(oldPath, newPath));
                changed = true;
              }
            }
          }
          else {
            // Any other event is relevant if it touches a referenced path or falls under a
            // project's associated roots. Short-circuiting skips both lookups once changed is set.
            changed = changed
                      || hasItemsUnderPath(event.getPath(), fileRefTrees)
                      || isUnderAssociatedFileRoot(associatedFileRoots, event.getFile());
          }
        }

        // Removals run before renames, and each project removes the whole set.
        if (!modifiedFolders.isEmpty()) {
          for (PBXProjectFile file : myMetaData.getAllProjects()) {
            file.getManipulator().remove(modifiedFolders, true);
          }
        }

        if (!renamedFiles.isEmpty()) {
          renameFilesInXcodeProject(myProject, renamedFiles);
        }

        if (changed) {
          resetReferenceCaches();
          XcodeProjectTrackers.getInstance(myProject)
            .workspaceChanged(XcodeProjectEvent.REFERENCES_CHANGED);
        }
      }

    });
  }

  /**
   * True when any project's tree has a node at this path whose subtree holds a reference or
   * associated file. processRecursively returns false when STOP_ON_REFERENCE halts the walk.
   */
  private static boolean hasItemsUnderPath(@NotNull String oldPath, @NotNull LazyValue<List<FileRefTree>> fileRefTrees) {
    for (FileRefTree tree : fileRefTrees.get()) {
      FileRefTree st = tree.getSubTree(oldPath, PathTreeBase.SearchStrategy.NULL_IF_NOT_FOUND);
      if (st != null && !st.processRecursively(STOP_ON_REFERENCE)) {
        return true;
      }
    }

    return false;
  }

  private static boolean isUnderAssociatedFileRoot(@NotNull LazyValue<Set<VirtualFile>> roots, @Nullable VirtualFile path) {
    if (path == null) return false;
    for (VirtualFile root : roots.get()) {
      if (VfsUtilCore.isAncestor(root, path, false)) {
        return true;
      }
    }
    return false;
  }

  private static void renameFilesInXcodeProject(@NotNull Project project,
                                                @NotNull List<Couple<String>> paths) {
    for (PBXProjectFile each : XcodeMetaData.getInstance(project).getAllProjects()) {
      each.getManipulator().rename(paths);
    }
  }

  /**
   * Returns false, halting the walk, at the first node that has an associated file or any
   * reference.
   */
  public static final FileRefTree.Processor STOP_ON_REFERENCE = tree ->
    tree.getAssociatedFileCount() < 1 && tree.getReferences().isEmpty();

  private void resetReferenceCaches() {
    for (PBXProjectFile each : XcodeMetaData.getInstance(myProject).getAllProjects()) {
      each.resetReferencesCache();
    }
  }

  /**
   * A null field means not yet computed, so get calls calc on first use and returns the stored
   * value afterwards.
   */
  private static abstract class LazyValue<T> {
    private T myValue;

    @NotNull
    public T get() {
      if (myValue == null) {
        myValue = calc();
      }
      return myValue;
    }

    @NotNull
    protected abstract T calc();
  }
}
