// Stand-in for the IDE platform: finds virtual files by URL or path and hands file-system changes to listeners
// (the message-bus topic VFS_CHANGES and the async listeners; fireEvents sends a batch to both). It reads an open
// project's folder when the project opens, so a refresh tells of what appeared there since as created.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.messages.Topic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualFileManager implements com.intellij.openapi.util.ModificationTracker {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("NewVirtualFileSystem changes", BulkFileListener.class);

  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  /** Counts changes of the file tree (creations, deletions, moves, renames). */
  public static final com.intellij.openapi.util.ModificationTracker VFS_STRUCTURE_MODIFICATIONS = () -> INSTANCE.myStructureModificationCount;

  private final List<AsyncFileListener> myAsyncListeners = new CopyOnWriteArrayList<>();
  private long myStructureModificationCount;
  private long myModificationCount;

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public static String constructUrl(String protocol, String path) {
    return protocol + "://" + path;
  }

  public static String extractProtocol(String url) {
    int i = url.indexOf("://");
    return i < 0 ? null : url.substring(0, i);
  }

  public static String extractPath(String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  /** The file of a file:// URL (or a plain path), null when nothing is there. */
  public VirtualFile findFileByUrl(String url) {
    String protocol = extractProtocol(url);
    if (protocol != null && !protocol.equals("file")) return null;
    return findFileByNioPath(Path.of(extractPath(url)));
  }

  public VirtualFile findFileByNioPath(Path path) {
    return Files.exists(path) ? new VirtualFile(path.toAbsolutePath().normalize()) : null;
  }

  private final java.util.Set<Path> myLoadedFolders = java.util.concurrent.ConcurrentHashMap.newKeySet();
  private final java.util.Set<Path> myLoaded = java.util.concurrent.ConcurrentHashMap.newKeySet();

  /** Reads what the folder holds, as the platform's file system loads a project's folder when the project opens. */
  public void loadFolder(Path folder) {
    if (myLoadedFolders.add(folder)) myLoaded.addAll(walk(folder));
  }

  /** A file or folder the file system made itself (it told of the creation). */
  void loaded(Path path) {
    myLoaded.add(path);
  }

  /** A refresh of the path: a file or folder in a loaded folder that appeared on disk since the file system read it is
   * told as created (the topmost new one, with what it holds). */
  void refresh(Path path) {
    Path file = path.toAbsolutePath().normalize();
    if (myLoaded.contains(file) || !Files.exists(file) || myLoadedFolders.stream().noneMatch(file::startsWith)) return;
    while (!myLoaded.contains(file.getParent())) file = file.getParent();
    myLoaded.addAll(walk(file));
    fireEvents(List.of(new com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent(
      null, new VirtualFile(file.getParent()), file.getFileName().toString(), Files.isDirectory(file), true)));
  }

  private static List<Path> walk(Path folder) {
    try (java.util.stream.Stream<Path> paths = Files.walk(folder)) {
      return paths.toList();
    }
    catch (java.io.IOException | java.io.UncheckedIOException e) {
      return List.of(folder);
    }
  }

  /** Counts the batches of file changes (any change: content, creation, deletion, move, rename). */
  @Override
  public long getModificationCount() {
    return myModificationCount;
  }

  public void addAsyncFileListener(AsyncFileListener listener, Disposable parentDisposable) {
    myAsyncListeners.add(listener);
    Disposer.register(parentDisposable, () -> myAsyncListeners.remove(listener));
  }

  /** Tells the async listeners and the VFS_CHANGES subscribers of the application's bus about a batch of changes. */
  public void fireEvents(List<? extends VFileEvent> events) {
    List<AsyncFileListener.ChangeApplier> appliers = new ArrayList<>();
    for (AsyncFileListener listener : myAsyncListeners) {
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
      if (applier != null) appliers.add(applier);
    }
    BulkFileListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(VFS_CHANGES);
    for (AsyncFileListener.ChangeApplier applier : appliers) applier.beforeVfsChange();
    publisher.before(events);
    myStructureModificationCount++;
    myModificationCount++;
    publisher.after(events);
    for (AsyncFileListener.ChangeApplier applier : appliers) applier.afterVfsChange();
  }
}
