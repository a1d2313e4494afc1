/*
 * Deletes items selected in an Xcode-style project view, choosing for each selection whether to
 * detach frameworks, detach linked projects, drop only project references, or also delete files
 * from disk. Selected objects are wrapped into RemovableItem subclasses, which answer the
 * questions the dialogs and deletion steps ask. deleteElement first picks a confirmation flow. In
 * a write action it then detaches frameworks or linked projects and works out which PSI files are
 * safe to delete. DeleteHandler deletes those files, and a second write action removes the
 * references from the project files and runs each item's afterDelete hook.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.DeleteProvider;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.util.DeleteHandler;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashSet;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetEntry;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSetPsiElement;
import com.jetbrains.objc.AppCodeFileSymbolTablesCacheUtil;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * canDeleteElement gates the action; deleteElement still re-checks the project and the wrapped
 * selection and returns silently if either is missing.
 */
public class XcodeDeleteElementProvider implements DeleteProvider {
  @Override
  public void deleteElement(@NotNull DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) return;

    final List<RemovableItem> items = selectedItems(dataContext);
    if (items == null) return;

    // Base directories of every Xcode project of the workspace; a file counts as inside the
    // project when it is one of these directories or lies under one.
    final List<VirtualFile> projectRoots = new ArrayList<VirtualFile>();
    for (final PBXProjectFile pbxProjectFile : XcodeMetaData.getInstance(project).getAllProjects()) {
      projectRoots.add(pbxProjectFile.getBaseDir());
    }

    final String removeRefsTitle = String.format("Remove reference%s", items.size() > 1 ? "s" : "");

    // Frameworks are tested before linked projects, so a selection matching both takes the
    // framework dialog; a mixed selection falls to the reference and file branch.
    final boolean allAreFrameworks = allItemsAreFrameworks(items);
    final boolean allAreLinkedProjects = allItemsAreLinkedProjects(items);

    String message = null;
    // Stays true unless one of the messages below is shown; true lets files on disk be deleted
    // after their references go, false limits the action to removing references.
    final Ref<Boolean> deleteFiles = new Ref<Boolean>(true);
    if (allAreFrameworks) {
      message = String.format("Are you sure you want to detach selected framework%s?", items.size() > 1 ? "s" : "");
      if (0 != Messages.showOkCancelDialog(message, "Remove Frameworks", Messages.getQuestionIcon())) {
        return;
      }
    }
    else if (allAreLinkedProjects) {
      message = String.format("Are you sure you want to detach selected linked project%s?", items.size() > 1 ? "s" : "");
      if (0 != Messages.showOkCancelDialog(message, "Remove Linked Projects", Messages.getQuestionIcon())) {
        return;
      }
    }
    else {
      // The checks run in this order and only the first match sets the message; e.g. two selected
      // references whose files are missing give "Files do not exist. Do you want to remove
      // selected references from the project?". With no match, message stays null, no dialog is
      // shown here and deleteFiles stays true.
      if (allItemsAreBrokenReferences(items)) {
        message = "Files do not exist. ";
      }
      else if (hasItemOutsideRoots(items, projectRoots)) {
        message = "Some files are not under the project root folder.\n";
      }
      else if (!allItemsCanRemove(items)) {
        message = "Some files can't be deleted. ";
      }
      else if (!canDeleteInCurrentView(project, items)) {
        // This case only warns and aborts instead of offering to remove references.
        message = "Some files are under folder references and can't be deleted. ";
        Messages.showWarningDialog(message, removeRefsTitle);
        return;
      }

      if (message != null) {
        deleteFiles.set(false);
        message += String.format("Do you want to remove selected reference%s from the project?", items.size() > 1 ? "s" : "");
        if (0 != Messages.showOkCancelDialog(message, removeRefsTitle, Messages.getQuestionIcon())) {
          return;
        }
      }
    }

    final String removeRefs = removeRefsTitle;

    final boolean finalAllAreFrameworks = allAreFrameworks;
    final boolean finalAllAreLinkedProjects = allAreLinkedProjects;

    // The write action's result comes back through a Ref because the anonymous Runnable cannot
    // return a value.
    final Ref<Collection<PsiElement>> deletableRef = new Ref<Collection<PsiElement>>();
    // Frameworks and linked projects are already detached inside this action, so for those
    // selections nothing remains to do after it.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        deletableRef.set(removeAndCollectDeletable(items, finalAllAreFrameworks, finalAllAreLinkedProjects, project, projectRoots));
      }
    });
    final Collection<PsiElement> xcodeMetaDataFilesToDelete = deletableRef.get();

    if (finalAllAreFrameworks || finalAllAreLinkedProjects) {
      return;
    }

    // If deletion is allowed but no file was found safe to delete, the user is still asked before
    // references are dropped. Otherwise DeleteHandler's own confirmation decides, and a cancel
    // there aborts before any reference is removed.
    if (deleteFiles.get()) {
      if (xcodeMetaDataFilesToDelete.isEmpty()) {
        if (0 != Messages.showOkCancelDialog(String.format("Do you want to remove selected reference%s from the project?", items.size() > 1 ? "s" : ""), removeRefs, Messages.getQuestionIcon())) {
          return;
        }
      } else {
        if (!deletePsiElements(xcodeMetaDataFilesToDelete, project)) return;
      }
    }

    // References are removed only after the files were deleted or the user agreed, so a cancelled
    // deletion leaves the project model untouched.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        // One remover gathers references from every item so that removeAllReferences applies them
        // together.
        PBXProjectFileManipulator.ReferenceRemover remover = new PBXProjectFileManipulator.ReferenceRemover();
        for (RemovableItem item : items) {
          item.gatherRootReferencesToRemove(remover);
        }
        remover.removeAllReferences();

        // afterDelete runs only after every reference is gone; e.g. an image spec checks whether
        // it is still used only once its references were removed.
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          @Override
          public void run() {
            for (RemovableItem item : items) {
              item.afterDelete();
            }
          }
        });
      }
    });
  }

  /**
   * Returns null when the data context has no selection, when the selection is empty, or when it
   * includes the main group, which makes the whole action unavailable.
   */
  @Nullable
  private static Object[] getSelectedObjects(@NotNull DataContext dataContext) {
    Object[] elements = OCDataKeys.SELECTED_ELEMENTS.getData(dataContext);
    if (elements == null) {
      return null;
    }

    for (Object element : elements) {
      if (element instanceof PBXGroup && ((PBXGroup)element).isMainGroup()) {
        return null;
      }
    }

    return elements.length != 0 ? elements : null;
  }

  /**
   * Frameworks are detached from every project that contains the item and dropped from the symbol
   * table cache. Linked projects are detached through the project file that owns the reference.
   * All other items go on to the check of which of their files may be deleted. The flags come from
   * the all-items tests in deleteElement, so either every item takes one of the first two branches
   * or none does.
   */
  private static Collection<PsiElement> removeAndCollectDeletable(final List<RemovableItem> items,
                                                           boolean removeFrameworks,
                                                           boolean removeLinkedProjects,
                                                           final Project project,
                                                           final List<VirtualFile> projectRoots) {

    Set<RemovableItem> itemSet = new HashSet<RemovableItem>();
    for (RemovableItem item : items) {
      PBXReference ref = item.getRef();
      if (removeFrameworks && ref != null && ref.isFramework()) {
        VirtualFile file = ref.findFile();
        for (PBXProjectFile pbxProjectFile : item.getContainingProjects()) {
          pbxProjectFile.getManipulator().removeReference(ref);
        }
        if (file != null) {
          AppCodeFileSymbolTablesCacheUtil.removeFramework(project, file);
        }
      }
      else if (removeLinkedProjects && ref != null) {
        ref.getFile().getManipulator().removeLinkedProject(ref);
      }
      else {
        itemSet.add(item);
      }
    }

    return safeToDeletePsiItems(project, itemSet, projectRoots);
  }

  /**
   * Returns the PSI files that can be deleted from disk without breaking references that stay in a
   * project. Each item reports its PSI files and adds the references it will remove to
   * referencesToRemove. A file outside every project root is dropped unless it has no virtual
   * file. Always-safe items are accepted as they are. For the others, a file survives only if
   * every reference to it, or to any file under it, is in referencesToRemove. Example: deleting
   * group G that holds a.m, while a.m is also referenced from group H, keeps a.m off the list.
   */
  @NotNull
  protected static Set<PsiElement> safeToDeletePsiItems(@NotNull final Project project,
                                                        @NotNull Set<RemovableItem> items,
                                                        @NotNull final List<VirtualFile> projectRoots) {
    Set<PBXReference> referencesToRemove = new HashSet<PBXReference>();
    final XcodeMetaData metaData = XcodeMetaData.getInstance(project);

    Set<PsiElement> safePsi = new THashSet<PsiElement>();
    Set<PsiElement> safeToCheckPsi = new THashSet<PsiElement>();
    for (RemovableItem item : items) {
      List<? extends PsiFileSystemItem> psis = item.getFilePsiElements(project, referencesToRemove);
      boolean alwaysSafeToDelete = item.isAlwaysSafeToDelete();
      for (PsiFileSystemItem psi : psis) {
        VirtualFile vfile = psi.getVirtualFile();
        if (vfile == null || isUnderRoots(vfile, projectRoots, false)) {
          if (alwaysSafeToDelete) {
            safePsi.add(psi);
          } else {
            safeToCheckPsi.add(psi);
          }
        }
      }
    }

    if (safeToCheckPsi.isEmpty()) {
      return safePsi;
    }

    // Groups the elements by virtual file so that one descendant walk covers every element backed
    // by the same file; elements without a valid file are dropped from deletion here.
    final Map<VirtualFile, Set<PsiElement>> map = new THashMap<VirtualFile, Set<PsiElement>>();
    // Iterates over a copy because elements are removed from safeToCheckPsi inside the loop.
    for (PsiElement safePsiEl : new ArrayList<PsiElement>(safeToCheckPsi)) {
      VirtualFile vfile = ((PsiFileSystemItem)safePsiEl).getVirtualFile();
      if (vfile == null || !vfile.isValid()) {
        safeToCheckPsi.remove(safePsiEl);
        continue;
      }

      Set<PsiElement> psiItems = map.get(vfile);
      if (psiItems == null) {
        psiItems = new THashSet<PsiElement>();
        map.put(vfile, psiItems);
      }
      psiItems.add(safePsiEl);
    }

    for (VirtualFile virtualFile : map.keySet()) {
      for (VirtualFile descendant : fileDescendants(virtualFile)) {
        Collection<PBXReference> refs = metaData.findAllReferences(descendant);
        // A single descendant still referenced outside the removal set disqualifies the whole file
        // or directory it lies under.
        if (!referencesToRemove.containsAll(refs)) {
          final Set<PsiElement> psis = map.get(virtualFile);
          if (psis != null) {
            safeToCheckPsi.removeAll(psis);
            // Nothing is left to check, so the remaining walks are skipped.
            if (safeToCheckPsi.isEmpty()) {
              return safePsi;
            }
          }
        }
      }
    }

    safePsi.addAll(safeToCheckPsi);
    return safePsi;
  }

  @NotNull
  private static List<VirtualFile> fileDescendants(@NotNull VirtualFile file) {
    if (!file.isDirectory()) {
      return Collections.singletonList(file);
    }
    final ArrayList<VirtualFile> files = new ArrayList<VirtualFile>();
    VfsUtil.processFilesRecursively(file, new Processor<VirtualFile>() {
      @Override
      public boolean process(VirtualFile virtualFile) {
        files.add(virtualFile);
        return true;
      }
    });
    return files;
  }

  /**
   * DeleteHandler shows its own confirmation and performs the deletion, and an element turning
   * invalid afterwards is taken as proof that deletion happened. The method returns false when no
   * element became invalid, e.g. after a cancel, which makes deleteElement stop before removing
   * references. An empty collection returns true.
   */
  private static boolean deletePsiElements(Collection<PsiElement> xcodeMetaDataFilesToDelete, Project project) {
    DeleteHandler.deletePsiElement(xcodeMetaDataFilesToDelete.toArray(new PsiElement[xcodeMetaDataFilesToDelete.size()]), project);
    for (final PsiElement psi : xcodeMetaDataFilesToDelete) {
      if (!psi.isValid()) {
        return true;
      }
    }
    return xcodeMetaDataFilesToDelete.isEmpty();
  }

  /**
   * A null collection never matches, while an empty one always does, since the loop has nothing to
   * reject.
   */
  private static boolean allItemsMatch(final Collection<RemovableItem> items, final Condition<RemovableItem> condition) {
    if (items == null) return false;
    for (RemovableItem item : items) {
      if (!condition.value(item)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Null means the action does not apply: nothing is selected, the main group is selected, or some
   * object could not be wrapped.
   */
  @Nullable
  private static List<RemovableItem> selectedItems(@NotNull DataContext dataContext) {
    final Object[] selectedObjects = getSelectedObjects(dataContext);
    if (selectedObjects == null || selectedObjects.length == 0) {
      return null;
    }
    return removableItems(selectedObjects);
  }

  /**
   * A single null or unsupported object discards the whole selection by returning null, so no part
   * of it is acted on.
   */
  protected static List<RemovableItem> removableItems(Object... selectedObjects) {
    List<RemovableItem> items = new ArrayList<RemovableItem>();
    for (Object selectedObject : selectedObjects) {
      if (selectedObject == null || !collectRemovableItems(selectedObject, items)) {
        return null;
      }
    }
    return items;
  }

  /**
   * Wraps one selected object into items and reports whether anything was added. Image set
   * elements become their directory, flagged as an image set directory. Image set entries expand
   * into one item per spec that is unassigned or has a file. Other file system PSI, file
   * references and groups each get their own item kind. The type tests run in order, and the first
   * match decides.
   */
  protected static boolean collectRemovableItems(@NotNull Object element, @NotNull final List<RemovableItem> result) {
    if (element instanceof ImageSetPsiElement) {
      return result.add(new PsiFileRemovableItem(((ImageSetPsiElement) element).getDirectory(), true));
    }
    else if (element instanceof ImageSetEntry) {
      int oldSize = result.size();
      ((ImageSetEntry) element).processImageSpecs(new Processor<ImageSpec>() {
        @Override
        public boolean process(ImageSpec spec) {
          if (spec.isUnassigned() ||
              spec.findFile() != null) {
            result.add(new ImageSpecRemovableItem(spec));
          }
          return true;
        }
      });
      // True only if at least one spec was added; an entry with no eligible specs makes
      // removableItems reject the whole selection.
      return oldSize < result.size();
    }
    else if (element instanceof PsiFileSystemItem) {
      return result.add(new PsiFileRemovableItem((PsiFileSystemItem)element, false));
    }
    else if (element instanceof PBXFileReference) {
      return result.add(new PbxReferenceRemovableItem((PBXFileReference)element));
    }
    else if (element instanceof PBXGroup) {
      return result.add(new PbxGroupRemovableItem((PBXGroup)element));
    }

    return false;
  }

  /**
   * The action is off in dumb mode, without a project or a current pane, and for selections that
   * can't be wrapped. In the files view a selection made only of frameworks is also refused.
   */
  @Override
  public boolean canDeleteElement(@NotNull DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) return false;

    if (DumbService.isDumb(project)) return false;

    final List<RemovableItem> items = selectedItems(dataContext);
    if (items== null) return false;

    final AbstractProjectViewPane viewPane = ProjectView.getInstance(project).getCurrentProjectViewPane();
    if (viewPane == null) return false;

    return !"Cidr.FilesView".equals(viewPane.getId()) || !allItemsAreFrameworks(items);
  }

  private static boolean allItemsCanRemove(Collection<RemovableItem> items) {
    return allItemsMatch(items, new Condition<RemovableItem>() {
      @Override
      public boolean value(RemovableItem item) {
        return item.canRemove();
      }
    });
  }

  /**
   * Outside the files view, plain file and directory items block the deletion. Only image set
   * directories, image specs (which carry the same flag) and PBX items pass.
   */
  private static boolean canDeleteInCurrentView(Project project, Collection<RemovableItem> items) {
    final ProjectView projectView = ProjectView.getInstance(project);
    if ("Cidr.FilesView".equals(projectView.getCurrentViewId())) {
      return true;
    }

    return allItemsMatch(items, new Condition<RemovableItem>() {
      @Override
      public boolean value(RemovableItem item) {
        return !(item instanceof PsiFileRemovableItem) || ((PsiFileRemovableItem)item).isImageSetDirectory();
      }
    });
  }

  /**
   * An item counts only if it has a PBX reference, so PSI file items never match; an empty list
   * matches.
   */
  public static boolean allItemsAreLinkedProjects(Collection<RemovableItem> items) {
    return allItemsMatch(items, new Condition<RemovableItem>() {
      @Override
      public boolean value(RemovableItem item) {
        final PBXReference ref = item.getRef();
        return ref != null && ref.isLinkedProject();
      }
    });
  }

  /**
   * An item counts only if it has a PBX reference, so PSI file items never match; an empty list
   * matches.
   */
  public static boolean allItemsAreFrameworks(Collection<RemovableItem> items) {
    return allItemsMatch(items, new Condition<RemovableItem>() {
      @Override
      public boolean value(RemovableItem item) {
        final PBXReference ref = item.getRef();
        return ref != null && ref.isFramework();
      }
    });
  }

  /**
   * PSI file items never count as broken here even when their file is invalid, so any such item in
   * the selection skips the "Files do not exist" message.
   */
  private static boolean allItemsAreBrokenReferences(Collection<RemovableItem> items) {
    return allItemsMatch(items, new Condition<RemovableItem>() {
      @Override
      public boolean value(RemovableItem item) {
        return (item instanceof PbxReferenceRemovableItem || item instanceof PbxGroupRemovableItem) && item.isBrokenReference();
      }
    });
  }

  /**
   * With strict false, a root itself counts as being under the roots.
   */
  private static boolean isUnderRoots(final VirtualFile file, final List<VirtualFile> projectRoots, boolean strict) {
    for (final VirtualFile root : projectRoots) {
      if (VfsUtilCore.isAncestor(root, file, strict)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True as soon as one item is not under any root.
   */
  private static boolean hasItemOutsideRoots(Collection<RemovableItem> items, final List<VirtualFile> projectRoots) {
    return !allItemsMatch(items, new Condition<RemovableItem>() {
      @Override
      public boolean value(RemovableItem item) {
        return item.isUnderProjectRoots(projectRoots);
      }
    });
  }

  /**
   * Gives deleteElement a uniform view of one selected object. It answers whether the object's
   * reference may be removed, whether it is broken or outside the roots, which references to
   * remove and which PSI files it would delete, and it provides a hook that runs after removal.
   */
  protected abstract static class RemovableItem {
    public abstract boolean canRemove();
    public abstract boolean isBrokenReference();
    public abstract boolean isUnderProjectRoots(List<VirtualFile> projectRoots);
    @Nullable
    public abstract PBXReference getRef();
    public abstract void gatherRootReferencesToRemove(PBXProjectFileManipulator.ReferenceRemover remover);
    public abstract List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project,
                                                                         @NotNull Set<PBXReference> referencesToRemove);
    @NotNull
    public abstract Collection<PBXProjectFile> getContainingProjects();

    public abstract boolean isAlwaysSafeToDelete();
    public abstract void afterDelete();
  }

  /**
   * Wraps a file or directory from the file system. myItem is null for an image spec without a
   * file. Such an item counts as removable, inside the roots and not broken, adds no references or
   * files, and belongs to no project.
   */
  static class PsiFileRemovableItem extends RemovableItem {
    @Nullable
    protected final PsiFileSystemItem myItem;
    /**
     * Set for image set directories and image specs; it lets them pass canDeleteInCurrentView
     * outside the files view.
     */
    private final boolean imageSetDirectory;

    private PsiFileRemovableItem(@Nullable PsiFileSystemItem item, boolean isImageSetDirectory) {
      myItem = item;
      imageSetDirectory = isImageSetDirectory;
    }

    final boolean isImageSetDirectory() {
      return imageSetDirectory;
    }

    @Override
    @Nullable
    public PBXReference getRef() {
      return null;
    }

    @Override
    public boolean canRemove() {
      if (myItem == null) {
        return true;
      }
      VirtualFile file = myItem.getVirtualFile();
      return file == null || file.isValid();
    }

    @Override
    public boolean isBrokenReference() {
      return !canRemove();
    }

    @Override
    public boolean isUnderProjectRoots(List<VirtualFile> projectRoots) {
      if (myItem == null) {
        return true;
      }
      final VirtualFile vfile = myItem.getVirtualFile();
      return vfile == null || isUnderRoots(vfile, projectRoots, false);
    }

    @Override
    public void gatherRootReferencesToRemove(PBXProjectFileManipulator.ReferenceRemover remover) {
      if (myItem == null) {
        return;
      }

      final VirtualFile file = myItem.getVirtualFile();
      if (file == null || !file.isValid()) {
        return;
      }

      final List<String> pathsToRemove = new ArrayList<String>();
      VfsUtil.processFilesRecursively(file, new Processor<VirtualFile>() {
        @Override
        public boolean process(VirtualFile virtualFile) {
          pathsToRemove.add(virtualFile.getPath());
          return true;
        }
      });

      for (final PBXProjectFile projectFile : getContainingProjects()) {
        remover.addReferencesForPaths(projectFile, pathsToRemove);
      }
    }

    @Override
    public List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project, @NotNull Set<PBXReference> referencesToRemove) {
      PBXProjectFileManipulator.ReferenceRemover remover = new PBXProjectFileManipulator.ReferenceRemover();
      gatherRootReferencesToRemove(remover);
      remover.gatherAllReferences(referencesToRemove);
      return myItem == null ? Collections.<PsiFileSystemItem>emptyList() : Collections.singletonList(myItem);
    }

    @Override
    @NotNull
    public Collection<PBXProjectFile> getContainingProjects() {
      if (myItem == null) {
        return Collections.emptyList();
      }
      else {
        // Every Xcode project of the item's IDE project is returned, so references to the file are
        // looked up in each of them.
        return XcodeMetaData.getInstance(myItem.getProject()).getAllProjects();
      }
    }

    @Override
    public boolean isAlwaysSafeToDelete() {
      return true;
    }

    @Override
    public void afterDelete() {}
  }

  /**
   * An image spec inside an image set; its file is null when spec.findFile finds none, and the
   * image set directory flag is always set.
   */
  private static class ImageSpecRemovableItem extends PsiFileRemovableItem {
    @NotNull
    private final ImageSpec imageSpec;

    private ImageSpecRemovableItem(@NotNull ImageSpec spec) {
      super(spec.findFile(), true);
      imageSpec = spec;
    }

    @Override
    public void afterDelete() {
      imageSpec.deleteIfNotUsed();
    }
  }

  /**
   * Wraps a single PBX file reference, which belongs to exactly one project file.
   */
  static class PbxReferenceRemovableItem extends RemovableItem {
    @NotNull
    private PBXFileReference ref;

    private PbxReferenceRemovableItem(@NotNull PBXFileReference ref) {
      this.ref = ref;
    }

    @Override
    @NotNull
    public PBXFileReference getRef() {
      return ref;
    }

    @Override
    public boolean canRemove() {
      String tree = ref.getSourceTree();
      return !"DEVELOPER_DIR".equals(tree) && !"SDKROOT".equals(tree);
    }

    @Override
    public boolean isBrokenReference() {
      final VirtualFile file = ref.findFile();
      return file == null || !file.isValid();
    }

    @Override
    public boolean isUnderProjectRoots(List<VirtualFile> projectRoots) {
      final VirtualFile file = ref.findFile();
      return file == null || isUnderRoots(file, projectRoots, false);
    }

    @Override
    public void gatherRootReferencesToRemove(PBXProjectFileManipulator.ReferenceRemover remover) {
      remover.addReference(ref);
    }

    @Override
    public List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project, @NotNull Set<PBXReference> referencesToRemove) {
      referencesToRemove.add(ref);
      PsiFileSystemItem refPsi = ref.findPsiElement();
      return refPsi != null && refPsi.isValid() ? Collections.singletonList(refPsi) : Collections.<PsiFileSystemItem>emptyList();
    }

    @Override
    @NotNull
    public Collection<PBXProjectFile> getContainingProjects() {
      return Collections.singleton(ref.getFile());
    }

    @Override
    public boolean isAlwaysSafeToDelete() {
      return false;
    }

    @Override
    public void afterDelete() {}
  }

  static class PbxGroupRemovableItem extends RemovableItem {
    @NotNull
    private PBXGroup group;

    private PbxGroupRemovableItem(@NotNull PBXGroup group) {
      this.group = group;
    }

    @Override
    @NotNull
    public PBXReference getRef() {
      return group;
    }

    @Override
    public boolean canRemove() {
      return true;
    }

    @Override
    public boolean isBrokenReference() {
      if (group.isVirtual()) return false;
      final VirtualFile file = group.findFile();
      return file == null || !file.isValid();
    }

    @Override
    public boolean isUnderProjectRoots(List<VirtualFile> projectRoots) {
      return true;
    }

    @Override
    public void gatherRootReferencesToRemove(PBXProjectFileManipulator.ReferenceRemover remover) {
      remover.addReference(group);
    }

    @Override
    public List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project, @NotNull final Set<PBXReference> referencesToRemove) {
      final List<PsiFileSystemItem> result = new ArrayList<PsiFileSystemItem>();
      group.processWithChildren(new Processor<PBXReference>() {
        @Override
        public boolean process(PBXReference reference) {
          referencesToRemove.add(reference);
          if (reference.isVirtual()) return true;

          final PsiFileSystemItem item = reference.findPsiElement();
          if (item != null) {
            result.add(item);
          }
          return true;
        }
      });
      return result;
    }

    @Override
    @NotNull
    public Collection<PBXProjectFile> getContainingProjects() {
      return Collections.singleton(group.getFile());
    }

    @Override
    public boolean isAlwaysSafeToDelete() {
      return false;
    }

    @Override
    public void afterDelete() {}
  }
}
