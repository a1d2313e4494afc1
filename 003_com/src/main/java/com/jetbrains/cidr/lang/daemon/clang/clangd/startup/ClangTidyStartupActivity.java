/*
 * Keeps a per-project list of `.clang-tidy` file locations in ClangTidyFilesState up to date. On
 * startup it queues one full scan, then subscribes to VFS changes and queues one ScanEvent per
 * file event. A single QueueProcessor runs doScan for these in the order they were added, on a
 * background thread, so the full scan is applied before any later changes. The full scan walks the
 * base directory on `java.io.File`, skipping symlinked directories, and also checks the files
 * directly inside each ancestor directory. Each event becomes a removal of the old path and/or an
 * addition of the new location, limited to project scope, and the list is logged at debug level
 * when it changed.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.startup;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.Processor;
import com.intellij.util.concurrency.QueueProcessor;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangTidyFilesState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class ClangTidyStartupActivity implements StartupActivity.DumbAware {
  private static final Logger LOG = Logger.getInstance(ClangTidyStartupActivity.class);
  /**
   * Created in doRunActivity. Both the VFS listener and waitForQueueProcessor read it, so
   * doRunActivity must run before either is used.
   */
  private QueueProcessor<ScanEvent> queueProcessor = null;

  @Override
  public void runActivity(@NotNull Project project) {
    // In unit-test mode nothing starts by itself; doRunActivity stays public so the work can be
    // started explicitly.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return;
    }

    doRunActivity(project);
  }

  public void doRunActivity(@NotNull Project project) {
    if (project.isDefault() || project.isDisposed()) {
      return;
    }

    queueProcessor = new QueueProcessor<ScanEvent>(scanEvent -> doScan(scanEvent));
    // A null event marks the full scan. It is queued before the subscription so that it is the
    // first item processed.
    queueProcessor.add(new ScanEvent(null, project)); // run the initial scan

    final MessageBusConnection connection = project.getMessageBus().connect();
    connection.subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override
      public void after(@NotNull List<? extends VFileEvent> events) {
        // Each event in a batch is queued separately, so the listener thread does no file work
        // itself.
        for (VFileEvent vFileEvent : events) {
          queueProcessor.add(new ScanEvent(vFileEvent, project));
        }
      }
    });
  }

  @TestOnly
  public void waitForQueueProcessor() {
    queueProcessor.waitFor();
  }

  /*
   * Note: this method runs on background thread from the queueProcessor.
   */
  private static void doScan(@NotNull ScanEvent scanEvent) {
    final VFileEvent vFileEvent = scanEvent.myEvent;
    final Project project = scanEvent.myProject;

    // The queue can run after the project has closed, so disposal is checked before the state
    // service is looked up.
    if (ReadAction.compute(() -> project.isDisposed())) {
      return;
    }

    final ClangTidyFilesState state = project.getService(ClangTidyFilesState.class);

    // Initial scan
    if (vFileEvent == null) {
      final String basePath = project.getBasePath();
      if (StringUtil.isEmpty(basePath)) {
        LOG.info("Cannot run ClangTidyStartupActivity since basePath is empty");
        return;
      }

      final List<File> clangTidyFiles = findClangTidyFiles(project, new File(basePath));
      // The full scan replaces the whole list rather than adding to it.
      state.setClangTidyFiles(clangTidyFiles);

      dumpClangTidyFiles(state);
      return;
    }

    final VirtualFile virtualFile = vFileEvent.getFile();
    if (virtualFile == null) {
      LOG.debug("Cannot process VFileEvent: VirtualFile is null");
      return;
    }

    boolean dump = false;

    if (vFileEvent instanceof VFileDeleteEvent) {

      dump = removeFileOrDirectory(virtualFile.getPath(), virtualFile.isDirectory(), state);

    } else if (vFileEvent instanceof VFileMoveEvent) {

      final VFileMoveEvent vFileMoveEvent = (VFileMoveEvent)vFileEvent;
      // `|=` keeps dump true if either the removal or the addition changed the state, and `&&`
      // means the addition runs only for in-scope targets.
      dump = removeFileOrDirectory(vFileMoveEvent.getOldPath(), virtualFile.isDirectory(), state);
      dump |= isInProjectScope(virtualFile, project) && addFileOrDirectory(virtualFile, state);

    } else if (vFileEvent instanceof VFilePropertyChangeEvent) {

      final VFilePropertyChangeEvent propertyChangeEvent = (VFilePropertyChangeEvent)vFileEvent;
      // Only renames matter here. Renaming `/p/a.txt` to `/p/.clang-tidy` removes nothing, since
      // no known file lies under `/p/a.txt`, then adds the new file, so dump becomes true.
      if (propertyChangeEvent.getPropertyName().equals("name")) {
        // File or directory was renamed
        dump = removeFileOrDirectory(propertyChangeEvent.getOldPath(), virtualFile.isDirectory(), state);
        dump |= isInProjectScope(virtualFile, project) && addFileOrDirectory(virtualFile, state);
      }

    } else if (vFileEvent instanceof VFileCreateEvent) {
      dump = isInProjectScope(virtualFile, project) && addFileOrDirectory(virtualFile, state);
    } else if (vFileEvent instanceof VFileCopyEvent) {
      final VFileCopyEvent copyEvent = (VFileCopyEvent)vFileEvent;
      // The event's own file is the copy source; findCreatedFile returns the new copy, or null if
      // it cannot be found.
      final VirtualFile copiedFile = copyEvent.findCreatedFile();
      if (copiedFile == null) {
        LOG.debug("Cannot process VFileEvent: created file is null");
        return;
      }
      dump = isInProjectScope(copiedFile, project) && addFileOrDirectory(copiedFile, state);
    }

    if (dump) {
      dumpClangTidyFiles(state);
    }
  }

  /**
   * Returns true only if at least one entry was added. A directory is searched recursively through
   * the VFS, and any other file is added only if it is named `.clang-tidy`.
   */
  private static boolean addFileOrDirectory(@NotNull VirtualFile virtualFile, @NotNull ClangTidyFilesState state) {
    boolean changed = false;
    if (!virtualFile.isValid()) {
      LOG.debug("Cannot process VFileEvent: VirtualFile is not valid");
      return false;
    }

    if (virtualFile.isDirectory()) {
      // Look for all .clang-tidy files in the directory
      final List<VirtualFile> clangTidyFiles = findClangTidyFiles(virtualFile);
      if (!clangTidyFiles.isEmpty()) {
        for (VirtualFile clangTidyFile : clangTidyFiles) {
          state.addClangTidyFile(new File(clangTidyFile.getPath()));
        }

        changed = true;
      }
    } else if (isClangTidyFile(virtualFile)) {
      state.addClangTidyFile(new File(virtualFile.getPath()));
      changed = true;
    }
    return changed;
  }

  /**
   * With base `/home/u/proj`: `/home/u/proj/src/.clang-tidy` matches as a descendant,
   * `/home/u/.clang-tidy` matches because its parent `/home/u` is an ancestor, and
   * `/home/u/other/.clang-tidy` and any directory outside the base do not match.
   */
  private static boolean isInProjectScope(@NotNull VirtualFile file, @NotNull Project project) {
    final String basePath = project.getBasePath();
    if (StringUtil.isEmpty(basePath)) {
      return false;
    }
    if (FileUtil.isAncestor(basePath, file.getPath(), false)) {
      return true;
    }
    // Outside the base, only files directly inside an ancestor of the base are tracked, as in the initial scan.
    final VirtualFile parent = file.getParent();
    return !file.isDirectory() && parent != null && FileUtil.isAncestor(parent.getPath(), basePath, false);
  }

  private static boolean removeFileOrDirectory(@NotNull String filePathString,
                                               boolean isDirectory,
                                               @NotNull ClangTidyFilesState state) {
    final File file = new File(filePathString);
    // A path named `.clang-tidy` that is not a directory is dropped directly. Any other path, such
    // as a directory, drops every known entry strictly beneath it.
    if (!isDirectory && isClangTidyFile(file)) {
      state.removeClangTidyFile(file);
      return true;
    } else {
      // Check if any known .clang-tidy files belong to the removed directory.
      boolean changed = false;

      final List<File> clangTidyFiles = state.getClangTidyFiles();
      for (File clangTidyFile : clangTidyFiles) {
        if (FileUtil.isAncestor(file, clangTidyFile, true /*strict*/)) {
          state.removeClangTidyFile(clangTidyFile);
          changed = true;
        }
      }
      return changed;
    }
  }

  @NotNull
  private static List<VirtualFile> findClangTidyFiles(@NotNull VirtualFile baseDir) {
    final List<VirtualFile> clangTidyFiles = new ArrayList<VirtualFile>();

    // Symlinked directories are not followed, which matches the full scan's skipping of them.
    VfsUtilCore.visitChildrenRecursively(baseDir,  new VirtualFileVisitor<Void>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
      @NotNull
      @Override
      public Result visitFileEx(@NotNull VirtualFile file) {
        if (isClangTidyFile(file)) {
          clangTidyFiles.add(file);
        }
        return CONTINUE;
      }
    });
    return clangTidyFiles;
  }

  @NotNull
  private static List<File> findClangTidyFiles(@NotNull Project project, @NotNull File baseDir) {
    final List<File> clangTidyFiles = new ArrayList<File>();

    final Processor<File> checkFileProcessor = file -> {
      // Returning false ends the walk once the project closes. Each later ancestor call then stops
      // at once, because the root is passed to this processor first.
      if (project.isDisposed()) {
        return false; // stop processing silently
      }
      if (isClangTidyFile(file)) {
        clangTidyFiles.add(file);
      }
      return true;
    };

    visitFilesIgnoringSymlinks(baseDir, checkFileProcessor, true /*recursive*/);

    // Also add .clang-tidy files belonging to ancestors of the base directory.
    File ancestor = baseDir.getParentFile();

    // Ancestors are checked only for their direct children. For base `/a/b`, the files in `/a` and
    // `/` are checked but not their subdirectories.
    while (ancestor != null) {
      visitFilesIgnoringSymlinks(ancestor, checkFileProcessor, false /*recursive*/);
      ancestor = ancestor.getParentFile();
    }
    return clangTidyFiles;
  }

  // Returns false if the processor returned false, which means that processing should stop.
  private static boolean visitFilesIgnoringSymlinks(@NotNull File root, @NotNull Processor<? super File> processor, boolean recursive) {
    // The root itself goes through the processor first, so a stop request takes effect before any
    // listing.
    if (!processor.process(root)) return false;
    File[] children = root.listFiles();
    // listFiles returns null for a non-directory or on an I/O error; either case is treated as
    // having no children.
    if (children == null) {
      return true;
    }
    for (File child : children) {
      // isFile follows links, so symlinked files are still checked. A file whose check passes
      // falls through to the else-if, which is false for it.
      if (child.isFile() && !processor.process(child)) {
        return false;
      }
      else if (child.isDirectory() && recursive && !Files.isSymbolicLink(child.toPath())) {
        if (!visitFilesIgnoringSymlinks(child, processor, true)) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean isClangTidyFile(@NotNull VirtualFile file) {
    return file.getName().equals(".clang-tidy");
  }

  private static boolean isClangTidyFile(@NotNull File file) {
    return file.getName().equals(".clang-tidy");
  }

  private static void dumpClangTidyFiles(@NotNull ClangTidyFilesState state) {
    // Output is debug-only; each File appears through its toString, separated by commas.
    LOG.debug("Clang-Tidy files in project: " + "["+StringUtil.join(state.getClangTidyFiles(), ",")+"]");
  }

  /** A queued scan: a file event to apply, or (with no event) the full scan of the project. */
  private static final class ScanEvent {
    /**
     * Null only for the queued full scan.
     */
    final VFileEvent myEvent;
    final Project myProject;

    ScanEvent(VFileEvent event, Project project) {
      myEvent = event;
      myProject = project;
    }
  }
}
