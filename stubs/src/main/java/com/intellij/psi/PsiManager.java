// Stand-in for the IDE platform: hands out PSI for the files and directories of a project (plain file/directory PSI) and
// tells the PSI listeners of changes, also of files created in the project's folder.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PsiManager {
  private static final Map<Project, PsiManager> ourInstances = new WeakHashMap<>();

  private final Project myProject;
  private final Map<VirtualFile, PsiFileSystemItem> myItems = new ConcurrentHashMap<>();
  private final com.intellij.openapi.util.SimpleModificationTracker myModificationTracker = new com.intellij.openapi.util.SimpleModificationTracker();

  protected PsiManager(Project project) {
    myProject = project;
    // as the platform's PSI listener of the file system: a file or folder created in the project's folder is a child added
    // to its folder's PSI
    if (project != null) {
      project.getMessageBus().connect().subscribe(com.intellij.openapi.vfs.VirtualFileManager.VFS_CHANGES, new com.intellij.openapi.vfs.newvfs.BulkFileListener() {
        @Override
        public void after(java.util.List<? extends com.intellij.openapi.vfs.newvfs.events.VFileEvent> events) {
          for (com.intellij.openapi.vfs.newvfs.events.VFileEvent each : events) {
            VirtualFile file = each.getFile();
            if (!(each instanceof com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent) || file == null ||
                project.getBasePath() == null || !file.getPath().startsWith(project.getBasePath() + "/")) continue;
            com.intellij.psi.impl.PsiTreeChangeEventImpl event = new com.intellij.psi.impl.PsiTreeChangeEventImpl(PsiManager.this);
            event.setCode(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILD_ADDED);
            event.setParent(findDirectory(((com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent)each).getParent()));
            // a file's PSI is made when first asked for, from the text then written
            if (file.isDirectory()) event.setChild(findDirectory(file));
            fireTreeChange(event);
          }
        }
      });
    }
  }

  public static PsiManager getInstance(Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, com.intellij.psi.impl.PsiManagerImpl::new);
    }
  }

  private final java.util.List<PsiTreeChangeListener> myTreeListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
  private volatile java.util.List<com.intellij.psi.impl.PsiTreeChangePreprocessor> myPreprocessors;

  public void addPsiTreeChangeListener(PsiTreeChangeListener listener) {
    myTreeListeners.add(listener);
  }

  public void addPsiTreeChangeListener(PsiTreeChangeListener listener, com.intellij.openapi.Disposable parentDisposable) {
    myTreeListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myTreeListeners.remove(listener));
  }

  private java.util.List<com.intellij.psi.impl.PsiTreeChangePreprocessor> preprocessors() {
    java.util.List<com.intellij.psi.impl.PsiTreeChangePreprocessor> result = myPreprocessors;
    if (result == null) {
      result = new java.util.ArrayList<>();
      for (com.intellij.idea.ExtensionBean bean : com.intellij.idea.PluginRegistry.INSTANCE.beans("com.intellij.psi.treeChangePreprocessor")) {
        try {
          Object instance = bean.getClassName() == null ? null : com.intellij.idea.PluginRegistry.INSTANCE.createInstance(bean.getClassName(), null, myProject);
          if (instance instanceof com.intellij.psi.impl.PsiTreeChangePreprocessor) result.add((com.intellij.psi.impl.PsiTreeChangePreprocessor)instance);
        }
        catch (RuntimeException | LinkageError e) {
          // a preprocessor that can't be made is left out
        }
      }
      myPreprocessors = result;
    }
    return result;
  }

  /** Tells the preprocessors and listeners of a change of a tree. */
  public void fireTreeChange(com.intellij.psi.impl.PsiTreeChangeEventImpl event) {
    for (com.intellij.psi.impl.PsiTreeChangePreprocessor p : preprocessors()) p.treeChanged(event);
    myModificationTracker.incModificationCount();
    // as the platform's PSI manager: every change is told on the any-PSI-change topic (resolve caches drop their results)
    if (myProject != null) {
      myProject.getMessageBus().syncPublisher(com.intellij.psi.impl.PsiManagerImpl.ANY_PSI_CHANGE_TOPIC)
        .beforePsiChanged(event.getFile() == null || event.getFile().isPhysical());
    }
    if (event.getFile() != null && myProject != null) PsiDocumentManager.getInstance(myProject).psiChanged(event.getFile());
    for (PsiTreeChangeListener l : myTreeListeners) {
      switch (event.getCode()) {
        case CHILD_ADDED: l.childAdded(event); break;
        case CHILD_REMOVED: l.childRemoved(event); break;
        case CHILD_REPLACED: l.childReplaced(event); break;
        case CHILD_MOVED: l.childMoved(event); break;
        case CHILDREN_CHANGED: l.childrenChanged(event); break;
        case PROPERTY_CHANGED: l.propertyChanged(event); break;
        default: break;
      }
    }
  }

  /** Whether the two elements stand for the same thing (the same element, or one says it is equivalent). */
  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    return element1.equals(element2) || element1.isEquivalentTo(element2) || element2.isEquivalentTo(element1);
  }

  public Project getProject() {
    return myProject;
  }

  /** Whether the element's file lies under a content root of the project (a file made in memory counts as in it). */
  public boolean isInProject(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile()
                                           : element instanceof PsiFileSystemItem ? ((PsiFileSystemItem)element).getVirtualFile() : null;
    if (virtualFile == null) return file != null;
    return com.intellij.openapi.roots.ProjectRootManager.getInstance(myProject).getFileIndex().getContentRootForFile(virtualFile) != null;
  }

  public com.intellij.openapi.util.SimpleModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  /** Drops the values cached over the PSI (they depend on this manager's modification tracker). */
  public void dropPsiCaches() {
    myModificationTracker.incModificationCount();
  }

  /** Makes the provider's PSI the file's PSI (files whose PSI is not parsed from their text). */
  public void setViewProvider(VirtualFile file, FileViewProvider provider) {
    if (provider == null) {
      myItems.remove(file);
      return;
    }
    PsiFile psi = provider.getPsi(provider.getBaseLanguage());
    if (psi != null) myItems.put(file, psi);
  }

  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) return null;
    return (PsiFile)myItems.computeIfAbsent(file, f -> {
      PsiFile parsed = createLanguageFile(f);
      return parsed != null ? parsed : new PlainFile(f);
    });
  }

  /** The language PSI of a file whose type is a language file type with a registered ParserDefinition. */
  private PsiFile createLanguageFile(VirtualFile file) {
    com.intellij.openapi.fileTypes.FileType type = file.getFileType();
    if (!(type instanceof com.intellij.openapi.fileTypes.LanguageFileType)) return null;
    com.intellij.lang.Language language = ((com.intellij.openapi.fileTypes.LanguageFileType)type).getLanguage();
    if (com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(language) == null) return null;
    String text;
    try {
      text = new String(file.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
    catch (java.io.IOException e) {
      return null;
    }
    return new SingleRootFileViewProvider(this, file, text, language).getPsi(language);
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    if (file == null || !file.isDirectory()) return null;
    return (PsiDirectory)myItems.computeIfAbsent(file, f -> new PlainDirectory(f));
  }

  private abstract class PlainItem implements PsiFileSystemItem {
    final VirtualFile myFile;

    PlainItem(VirtualFile file) {
      myFile = file;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return myFile;
    }

    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public PsiManager getManager() {
      return PsiManager.this;
    }

    @Override
    public boolean isValid() {
      return myFile.isValid();
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + ":" + myFile.getName();
    }

    /** Deletes the file (a folder with what it holds) on disk. */
    @Override
    public void delete() {
      try {
        com.intellij.openapi.util.io.FileUtil.delete(myFile.toNioPath().toFile());
      }
      finally {
        myItems.remove(myFile);
      }
    }
  }

  private final class PlainFile extends PlainItem implements PsiFile {
    PlainFile(VirtualFile file) {
      super(file);
    }

    @Override
    public VirtualFile getVirtualFile() {
      return myFile;
    }

    @Override
    public String getName() {
      return myFile.getName();
    }

    @Override
    public PsiFile getContainingFile() {
      return this;
    }
  }

  private final class PlainDirectory extends PlainItem implements PsiDirectory {
    PlainDirectory(VirtualFile file) {
      super(file);
    }

    @Override
    public PsiElement[] getChildren() {
      java.util.List<PsiElement> children = new java.util.ArrayList<>();
      try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.list(myFile.toNioPath())) {
        paths.sorted().forEach(p -> {
          VirtualFile child = new VirtualFile(p);
          PsiElement item = child.isDirectory() ? findDirectory(child) : PsiManager.this.findFile(child);
          if (item != null) children.add(item);
        });
      }
      catch (java.io.IOException e) {
        return new PsiElement[0];
      }
      return children.toArray(new PsiElement[0]);
    }
  }
}
