/*
 * Implements the project-view delete action for Xcode projects. The selection becomes a list of
 * removable items, and deleteElement picks a path: detach frameworks, detach linked projects,
 * remove only project references, or also delete files from disk. collectElements detaches
 * frameworks and linked projects immediately and hands the other items to safeToDeletePsiItems,
 * which chooses the files that may be deleted from disk. Files are deleted first through the
 * platform delete handler. Only then, inside a write action, are references removed, Swift package
 * files deleted and each item's afterDelete hook run.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.DeleteProvider;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.util.DeleteHandler;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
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
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.AppCodeFileSymbolTablesCacheUtil;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetEntry;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSetPsiElement;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeDeleteElementProvider implements DeleteProvider {

  /**
   * Update checks such as canDeleteElement run on a background thread, not on the event dispatch
   * thread.
   */
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void deleteElement(@NotNull final DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) return;
    // This is null when nothing is selected, when the main group is part of the selection, or when
    // any selected object cannot become a removable item; the delete is then ignored.
    final List<RemovableItem> items = selectedItems(dataContext);
    if (items == null) return;

    // These are the base directories of every Xcode project; files outside all of them are never
    // deleted from disk.
    List<VirtualFile> projectRoots = new ArrayList<>();
    for (PBXProjectFile projectFile : XcodeMetaData.getInstance(project).getAllProjects()) {
      projectRoots.add(projectFile.getBaseDir());
    }

    boolean allItemsAreFrameworks = allItemsAreFrameworks(items);
    boolean allItemsAreLinkedProjects = allItemsAreLinkedProjects(items);
    boolean allItemsFromSwiftPackages = allItemsFromSwiftPackages(items, project);
    final Ref<Boolean> deleteFiles = new Ref<>(true);
    // The categories are checked in this order and the first match decides the dialog shown.
    if (allItemsAreFrameworks) {
      if (Messages.OK != Messages.showOkCancelDialog(AppCodeBundle.message("project.view.are.you.sure.you.want.to.detach.selected.frameworks", items.size()),
                                                     AppCodeBundle.message("project.view.remove.frameworks"), Messages.getQuestionIcon())) return;
    }
    else if (allItemsAreLinkedProjects) {
      if (Messages.OK != Messages.showOkCancelDialog(AppCodeBundle.message("project.view.are.you.sure.you.want.to.detach.selected.linked.projects", items.size()),
                                                     AppCodeBundle.message("project.view.remove.linked.projects"), Messages.getQuestionIcon())) return;
    }
    else if (!allItemsFromSwiftPackages) {
      String message = null;
      // Each branch picks the first reason why files cannot be deleted from disk. Any such reason
      // turns the action into reference-only removal once the user confirms.
      if (allItemsAreBrokenRefs(items)) {
        message = AppCodeBundle.message("project.view.files.do.not.exist");
      }
      else if (someItemsAreNotUnderProjectRoots(items, projectRoots)) {
        message = AppCodeBundle.message("project.view.some.files.are.not.under.the.project.root.folder.n");
      }
      else if (!canDeleteFiles(items)) {
        message = AppCodeBundle.message("project.view.some.files.can.t.be.deleted");
      }
      else if (!hasFilesUnderFolderRef(project, items)) {
        message = AppCodeBundle.message("project.view.some.files.are.under.folder.references.and.can.t.be.deleted");
        Messages.showWarningDialog(message, AppCodeBundle.message("remove.references", items.size()));
        return;
      }
      if (message != null) {
        deleteFiles.set(false);
        message += AppCodeBundle.message("project.view.do.you.want.to.remove.selected.references.from.the.project", items.size());
        if (Messages.OK != Messages.showOkCancelDialog(message,
                                                       AppCodeBundle.message("remove.references", items.size()),
                                                       Messages.getQuestionIcon())) return;
      }
    }

    // This runs for every category. For frameworks and linked projects the call itself removes the
    // references, and its result is used only for the other items.
    Collection<PsiElement> fileElements = collectElements(items, allItemsAreFrameworks, allItemsAreLinkedProjects, project, projectRoots);
    if (!allItemsAreFrameworks && !allItemsAreLinkedProjects) {
      if (deleteFiles.get()) {
        // No file qualified for disk deletion, so the user is only asked to confirm removing the
        // references.
        if (fileElements.isEmpty()) {
          final String title = AppCodeBundle.message("remove.references", items.size());
          final String message = AppCodeBundle.message("project.view.do.you.want.to.remove.selected.references.from.the.project", items.size());
          if (Messages.OK != Messages.showOkCancelDialog(message, title, Messages.getQuestionIcon())) return;
        }
        else {
          // Stops before any reference is touched when none of the selected files was deleted.
          if (!deleteFiles(fileElements, project)) {
            return;
          }
        }
      }

      // These are the Swift package files in the disk-deletion set; they go to the delete handler
      // again inside the write action, after the references are removed.
      List<PsiElement> swiftPackageElements = ContainerUtil.filter(fileElements, (element) -> {
        VirtualFile file = PsiUtilCore.getVirtualFile(element);
        return file != null && SwiftPackageManagerWorkspace.getInstance(project).isFileFromSwiftPackage(file);
      });
      ApplicationManager.getApplication().runWriteAction(() -> {
        // A single remover gathers the references of all items, so they are removed together in
        // one call.
        PBXProjectFileManipulator.ReferenceRemover remover = new PBXProjectFileManipulator.ReferenceRemover();
        for (RemovableItem item : items) {
          item.gatherRootReferencesToRemove(remover);
        }
        remover.removeAllReferences();
        DeleteHandler.deletePsiElement(swiftPackageElements.toArray(PsiElement.EMPTY_ARRAY), project, false);
        // Item hooks, such as the image spec cleanup, run last, after references and package files
        // are gone.
        ApplicationManager.getApplication().runWriteAction(() -> {
          for (RemovableItem item : items) {
            item.afterDelete();
          }
        });
      });
    }
  }

  /**
   * Maps project-view nodes to their values. Returns null when the selection is empty or includes
   * the main group, so the main group can never be deleted.
   */
  private static Object @Nullable [] getSelectedObjects(@NotNull DataContext dataContext) {
    Object[] ses = PlatformCoreDataKeys.SELECTED_ITEMS.getData(dataContext);
    if(ses == null) return null;

    ses = ContainerUtil.map2Array(ses, o -> AbstractProjectViewPane.extractValueFromNode(o));
    for (Object se : ses) {
      if (se instanceof final PBXGroup group && group.isMainGroup()) {
        return null;
      }
    }
    return ses.length == 0 ? null : ses;
  }

  private static Collection<PsiElement> collectElements(final List<RemovableItem> items,
                                                        final boolean allItemsAreFrameworks, boolean allItemsAreLinkedProjects,
                                                        final Project project, final List<VirtualFile> projectRoots) {
    Set<RemovableItem> candidates = new HashSet<>();

    for (final RemovableItem item : items) {
      PBXReference ref = item.getRef();

      // Each containing project detaches the framework right away, and the symbol tables cached
      // for the framework root are dropped. The root is looked up before the reference is removed.
      if (allItemsAreFrameworks && ref != null && ref.isFramework()) {
        final VirtualFile frameworkRoot = ref.findFile();
        for (PBXProjectFile each : item.getContainingProjects()) {
          WriteAction.run(() -> each.getManipulator().removeReference(ref));
        }
        if (frameworkRoot != null) {
          AppCodeFileSymbolTablesCacheUtil.removeFramework(project, frameworkRoot);
        }
      }
      else if (allItemsAreLinkedProjects && ref != null) {
        // A linked project is detached from the project file that holds its reference.
        WriteAction.run(() -> ref.getFile().getManipulator().removeLinkedProject(ref));
      }
      else {
        // Everything else goes through the disk-deletion check.
        candidates.add(item);
      }
    }
    return safeToDeletePsiItems(project, candidates, projectRoots);
  }

  /**
   * Returns the file system items that may be deleted from disk. Each item's getFilePsiElements
   * also adds to referencesToRemove every reference the operation takes away. A file is kept off
   * disk deletion if any other reference, in any project, points at it or at anything beneath it.
   */
  @NotNull
  protected static Set<PsiElement> safeToDeletePsiItems(@NotNull Project project,
                                                        @NotNull Set<? extends RemovableItem> items,
                                                        @NotNull List<? extends VirtualFile> projectRoots) {
    Set<PBXReference> referencesToRemove = new HashSet<>();
    XcodeMetaData meta = XcodeMetaData.getInstance(project);

    Set<PsiElement> result = new HashSet<>();
    Set<PsiFileSystemItem> candidates = new HashSet<>();

    for (RemovableItem item : items) {
      List<? extends PsiFileSystemItem> elements = item.getFilePsiElements(project, referencesToRemove);
      // Items marked always safe skip the shared-reference check and go straight into the result.
      boolean safeToDelete = item.isAlwaysSafeToDelete();
      for (final PsiFileSystemItem element : elements) {
        VirtualFile file = element.getVirtualFile();
        // An element qualifies when it has no virtual file, lies under a project root, or comes
        // from a Swift package. Files outside every root are dropped here.
        if (file == null || isUnderProjectRoots(file, projectRoots, false) ||
            SwiftPackageManagerWorkspace.getInstance(project).isFileFromSwiftPackage(file)) {
          if (safeToDelete) {
            result.add(element);
          }
          else {
            candidates.add(element);
          }
        }
      }
    }

    if (candidates.isEmpty()) return result;

    // Candidates are grouped by file so that all PSI items for one file are dropped together.
    // Invalid or file-less candidates are discarded first, and iterating a copy lets the set
    // change inside the loop.
    Map<VirtualFile, Set<PsiFileSystemItem>> fileToPsiItems = new HashMap<>();
    for (PsiFileSystemItem element : new ArrayList<>(candidates)) {
      VirtualFile file = element.getVirtualFile();
      if (file == null || !file.isValid()) {
        candidates.remove(element);
        continue;
      }
      Set<PsiFileSystemItem> is = fileToPsiItems.get(file);
      if (is == null) {
        is = new HashSet<>();
        fileToPsiItems.put(file, is);
      }
      is.add(element);
    }

    // Example: a.m is referenced from two projects and only one reference is selected.
    // findAllReferences(a.m) returns both, and one is not in referencesToRemove, so a.m stays on
    // disk and only its reference goes. For a directory, one file inside it that is still
    // referenced keeps the whole directory.
    for (VirtualFile file : fileToPsiItems.keySet()) {
      List<VirtualFile> descendants = fileDescendants(file);

      for (VirtualFile descendant : descendants) {
        if (!referencesToRemove.containsAll(meta.findAllReferences(descendant))) {
          Set<PsiFileSystemItem> is = fileToPsiItems.get(file);
          if (is != null) {
            candidates.removeAll(is);
            // Nothing is left to check; the always-safe items already in the result are returned.
            if (candidates.isEmpty()) return result;
          }
        }
      }
    }

    result.addAll(candidates);
    return result;
  }

  /**
   * A plain file is its own only descendant. A directory yields every file VfsUtil visits while
   * walking it recursively.
   */
  @NotNull
  private static List<VirtualFile> fileDescendants(@NotNull final VirtualFile file) {
    if (!file.isDirectory()) {
      return Collections.singletonList(file);
    }
    List<VirtualFile> result = new ArrayList<>();
    VfsUtil.processFilesRecursively(file, file1 -> {
      result.add(file1);
      return true;
    });
    return result;
  }

  /**
   * Success is judged by effect: the result is true as soon as any element became invalid after
   * the delete handler ran. The last line is reached only when none did, so it returns true only
   * for an empty collection.
   */
  private static boolean deleteFiles(Collection<PsiElement> fileElements, Project project) {
    DeleteHandler.deletePsiElement(fileElements.toArray(PsiElement.EMPTY_ARRAY), project);
    for (PsiElement element : fileElements) {
      if (!element.isValid()) {
        return true;
      }
    }
    return fileElements.isEmpty();
  }

  /**
   * A null collection gives false; an empty one gives true, because no item fails the condition.
   */
  @SuppressWarnings("SameParameterValue")
  private static boolean everyItem(Collection<RemovableItem> items, Condition<RemovableItem> condition) {
    if (items == null) return false;

    for (final RemovableItem item : items) {
      if (!condition.value(item)) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private static List<RemovableItem> selectedItems(@NotNull final DataContext dataContext) {
    Object[] objects = getSelectedObjects(dataContext);
    return objects == null || objects.length == 0 ? null : removableItems(objects);
  }

  /**
   * All or nothing: returns null if any object is null or unsupported, so a mixed selection
   * disables deletion entirely.
   */
  @Nullable
  protected static List<RemovableItem> removableItems(Object... objects) {
    ArrayList<RemovableItem> result = new ArrayList<>();
    for (Object object : objects) {
      if (object == null || !collectRemovableItems(object, result)) return null;
    }
    return result;
  }

  /**
   * Adds one or more items for a supported element and reports whether any was added.
   * ArrayList.add always returns true, so among supported types only the image-set entry branch
   * can report false.
   */
  protected static boolean collectRemovableItems(@NotNull Object element, @NotNull List<RemovableItem> result) {
    // An image set is removed as its whole directory, and that item may be removed from any view.
    if (element instanceof ImageSetPsiElement) {
      return result.add(new PsiFileRemovableItem(((ImageSetPsiElement)element).getDirectory(), true));
    }
    else if (element instanceof ImageSetEntry) {
      // Adds one item for each spec that is unassigned or has a file. An entry with three specs,
      // one assigned to a missing file, yields two items; an entry that yields none is rejected.
      int sizeBefore = result.size();
      ((ImageSetEntry)element).processImageSpecs(spec -> {
        if (spec.isUnassigned() || spec.findFile() != null) {
          result.add(new ImageSpecRemovableItem(spec));
        }
        return true;
      });
      return sizeBefore < result.size();
    }
    else if (element instanceof PsiFileSystemItem) {
      PsiFileSystemItem fileSystemItem = (PsiFileSystemItem)element;
      boolean isFromSwiftPackage = SwiftPackageManagerWorkspace.getInstance(fileSystemItem.getProject())
        .isFileFromSwiftPackage(fileSystemItem.getVirtualFile());
      // Swift package files are marked removable from any view, while other files may be removed
      // only from the files view.
      if (isFromSwiftPackage) {
        return result.add(new PsiFileRemovableItem(fileSystemItem, true));
      }
      return result.add(new PsiFileRemovableItem(fileSystemItem, false));
    }
    else if (element instanceof PBXFileReference) {
      return result.add(new PbxReferenceRemovableItem(((PBXFileReference)element)));
    }
    else if (element instanceof PBXGroup) {
      return result.add(new PbxGroupRemovableItem(((PBXGroup)element)));
    }
    else {
      return false;
    }
  }

  /**
   * Deletion is also disabled while the project is in dumb mode and when no project view pane is
   * active. In the files view, a selection made only of frameworks cannot be deleted.
   */
  @Override
  public boolean canDeleteElement(@NotNull final DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) return false;
    if (DumbService.isDumb(project)) return false;
    final List<RemovableItem> items = selectedItems(dataContext);
    if (items == null) return false;

    final ProjectView projectView = ProjectView.getInstance(project);
    final AbstractProjectViewPane viewPane = projectView.getCurrentProjectViewPane();
    if (viewPane == null) return false;
    return !"Cidr.FilesView".equals(viewPane.getId()) || !allItemsAreFrameworks(items);
  }

  private static boolean canDeleteFiles(final Collection<RemovableItem> items) {
    return everyItem(items, RemovableItem::canRemove);
  }

  private static boolean hasFilesUnderFolderRef(Project project, Collection<RemovableItem> items) {
    // In the files view any selection passes. Elsewhere, each file item must carry the
    // removable-from-project-view flag set in collectRemovableItems.
    if ("Cidr.FilesView".equals(ProjectView.getInstance(project).getCurrentViewId())) return true;
    return everyItem(items, item -> !(item instanceof PsiFileRemovableItem) || ((PsiFileRemovableItem)item).canBeRemovedFromProjectView());
  }

  public static boolean allItemsAreLinkedProjects(Collection<RemovableItem> items) {
    return everyItem(items, item -> {
      final PBXReference ref = item.getRef();
      return ref != null && ref.isLinkedProject();
    });
  }

  /**
   * Only PsiFileRemovableItem, image specs included, can count here, since the other items hold no
   * file system item.
   */
  public static boolean allItemsFromSwiftPackages(@NotNull final Collection<RemovableItem> items, @NotNull Project project) {
    SwiftPackageManagerWorkspace workspace = SwiftPackageManagerWorkspace.getInstance(project);
    return ContainerUtil.all(items, (item) -> {
      PsiFileSystemItem fileSystemItem = item instanceof PsiFileRemovableItem ? ((PsiFileRemovableItem)item).myItem : null;
      return fileSystemItem != null && workspace.isFileFromSwiftPackage(fileSystemItem.getVirtualFile());
    });
  }

  public static boolean allItemsAreFrameworks(final Collection<RemovableItem> items) {
    return everyItem(items, item -> {
      final PBXReference ref = item.getRef();
      return ref != null && ref.isFramework();
    });
  }

  /**
   * True only when every item is a PBX reference or group and each one points at a missing or
   * invalid file.
   */
  private static boolean allItemsAreBrokenRefs(final Collection<RemovableItem> items) {
    return everyItem(items, item -> item instanceof PbxReferenceRemovableItem || item instanceof PbxGroupRemovableItem)
      && everyItem(items, RemovableItem::isBrokenReference);
  }

  /**
   * With strict set to false, a file that is itself a root also counts as under the roots.
   */
  private static boolean isUnderProjectRoots(VirtualFile vFile,
                                             final List<? extends VirtualFile> projectRoots,
                                             boolean strict) {
    for (VirtualFile root : projectRoots) {
      if (VfsUtilCore.isAncestor(root, vFile, strict)) {
        return true;
      }
    }
    return false;
  }

  private static boolean someItemsAreNotUnderProjectRoots(final Collection<RemovableItem> items, final List<VirtualFile> projectRoots) {
    return !everyItem(items, item -> item.isUnderProjectRoots(projectRoots));
  }

  /**
   * One selected thing the action can remove. deleteElement calls these methods in order: the
   * classification checks, then getFilePsiElements through safeToDeletePsiItems, then
   * gatherRootReferencesToRemove inside the write action, then afterDelete.
   */
  protected static abstract class RemovableItem {
    public abstract boolean canRemove();
    public abstract boolean isBrokenReference();
    public abstract boolean isUnderProjectRoots(final List<VirtualFile> projectRoots);
    @Nullable
    public abstract PBXReference getRef();
    public abstract void gatherRootReferencesToRemove(final PBXProjectFileManipulator.ReferenceRemover refs);
    /**
     * Adds every reference this item's removal takes away to referencesToRemove, and returns the
     * file system items that disk deletion would affect.
     */
    public abstract List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project, @NotNull Set<PBXReference> referencesToRemove);
    @NotNull
    public abstract Collection<PBXProjectFile> getContainingProjects();
    /**
     * Returning true lets safeToDeletePsiItems skip the check for references from elsewhere.
     */
    public abstract boolean isAlwaysSafeToDelete();
    public abstract void afterDelete();
  }

  private static class PsiFileRemovableItem extends RemovableItem {
    /**
     * Null when built from an image spec whose file is not found. The methods then treat the item
     * as removable and under the roots, with nothing to delete and no projects.
     */
    @Nullable protected final PsiFileSystemItem myItem;
    private final boolean myCanBeRemovedFromProjectView;

    private PsiFileRemovableItem(@Nullable PsiFileSystemItem item, boolean canBeRemovedFromProjectView) {
      myItem = item;
      myCanBeRemovedFromProjectView = canBeRemovedFromProjectView;
    }

    private boolean canBeRemovedFromProjectView() {
      return myCanBeRemovedFromProjectView;
    }

    @Nullable
    @Override
    public PBXReference getRef() {
      return null;
    }

    @Override
    public boolean canRemove() {
      // An item with no file system item or no virtual file is never broken; an existing file must
      // still be valid.
      if (myItem == null) return true;

      VirtualFile file = myItem.getVirtualFile();
      return file == null || file.isValid();
    }

    @Override
    public boolean isBrokenReference() {
      return !canRemove();
    }

    @Override
    public boolean isUnderProjectRoots(final List<VirtualFile> projectRoots) {
      if (myItem == null) return true;

      VirtualFile file = myItem.getVirtualFile();
      return file == null || XcodeDeleteElementProvider.isUnderProjectRoots(file, projectRoots, false);
    }

    @Override
    public void gatherRootReferencesToRemove(final PBXProjectFileManipulator.ReferenceRemover refs) {
      if (myItem == null) return;

      VirtualFile file = myItem.getVirtualFile();
      if (file == null || !file.isValid()) return;

      final List<String> pathsToRemove = new ArrayList<>();
      // Collects the paths of the file and of everything under it, so references to nested files
      // are removed too. Each containing project then gets references for those paths.
      VfsUtil.processFilesRecursively(file, file1 -> {
        pathsToRemove.add(file1.getPath());
        return true;
      });
      for (PBXProjectFile each : getContainingProjects()) {
        refs.addReferencesForPaths(each, pathsToRemove);
      }
    }

    @Override
    public List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project, @NotNull Set<PBXReference> referencesToRemove) {
      // A throwaway remover only computes the references so that the shared-reference check treats
      // them as being removed; nothing is removed here.
      PBXProjectFileManipulator.ReferenceRemover remover = new PBXProjectFileManipulator.ReferenceRemover();
      gatherRootReferencesToRemove(remover);
      remover.gatherAllReferences(referencesToRemove);
      return myItem == null ? Collections.emptyList() : Collections.singletonList(myItem);
    }

    @NotNull
    @Override
    public Collection<PBXProjectFile> getContainingProjects() {
      if (myItem == null) {
        return Collections.emptyList();
      }
      // The file may be referenced from any loaded Xcode project, so all of them are searched.
      return XcodeMetaData.getInstance(myItem.getProject()).getAllProjects();
    }

    @Override
    public boolean isAlwaysSafeToDelete() {
      return true;
    }

    @Override
    public void afterDelete() {
    }
  }

  /**
   * An image file item that, after deletion, calls deleteIfNotUsed on its spec. It is always
   * removable from the project view.
   */
  private static final class ImageSpecRemovableItem extends PsiFileRemovableItem {
    private final @NotNull ImageSpec myImageSpec;

    private ImageSpecRemovableItem(@NotNull ImageSpec imageSpec) {
      super(imageSpec.findFile(), true);
      myImageSpec = imageSpec;
    }

    @Override
    public void afterDelete() {
      myImageSpec.deleteIfNotUsed();
    }
  }

  private static final class PbxReferenceRemovableItem extends RemovableItem {
    @NotNull private final PBXFileReference myRef;

    private PbxReferenceRemovableItem(@NotNull PBXFileReference ref) {
      myRef = ref;
    }

    @NotNull
    @Override
    public PBXFileReference getRef() {
      return myRef;
    }

    @Override
    public boolean canRemove() {
      // References relative to DEVELOPER_DIR or SDKROOT point into the developer directory or an
      // SDK. Their files are never offered for disk deletion, and deleteElement then removes only
      // the reference.
      final String sourceTree = myRef.getSourceTree();
      return !"DEVELOPER_DIR".equals(sourceTree) && !"SDKROOT".equals(sourceTree);
    }

    @Override
    public boolean isBrokenReference() {
      final VirtualFile file = myRef.findFile();
      return file == null || !file.isValid();
    }

    @Override
    public boolean isUnderProjectRoots(final List<VirtualFile> projectRoots) {
      final VirtualFile file = myRef.findFile();
      // A reference whose file is not found counts as under the roots.
      return file == null || XcodeDeleteElementProvider.isUnderProjectRoots(file, projectRoots, false);
    }

    @Override
    public void gatherRootReferencesToRemove(final PBXProjectFileManipulator.ReferenceRemover refs) {
      refs.addReference(myRef);
    }

    @Override
    public List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project, @NotNull Set<PBXReference> referencesToRemove) {
      // The reference is recorded even when its file is missing, so other references to the same
      // file are compared against a complete set.
      referencesToRemove.add(myRef);
      final PsiFileSystemItem psiItem = myRef.findPsiElement();
      return psiItem == null || !psiItem.isValid() ? Collections.emptyList() : Collections.singletonList(psiItem);
    }

    @NotNull
    @Override
    public Collection<PBXProjectFile> getContainingProjects() {
      return Collections.singleton(myRef.getFile());
    }

    @Override
    public boolean isAlwaysSafeToDelete() {
      // False, so the file stays on disk when another reference still uses it.
      return false;
    }

    @Override
    public void afterDelete() {
    }
  }

  private static final class PbxGroupRemovableItem extends RemovableItem {
    @NotNull private final PBXGroup myGroup;

    private PbxGroupRemovableItem(@NotNull PBXGroup group) {
      myGroup = group;
    }

    @NotNull
    @Override
    public PBXReference getRef() {
      return myGroup;
    }

    @Override
    public boolean canRemove() {
      return true;
    }

    @Override
    public boolean isBrokenReference() {
      // A virtual group has no folder on disk and so is never broken.
      if (myGroup.isVirtual()) return false;
      final VirtualFile file = myGroup.findFile();
      return file == null || !file.isValid();
    }

    @Override
    public boolean isUnderProjectRoots(final List<VirtualFile> projectRoots) {
      // Groups never block disk deletion by their location; safeToDeletePsiItems still filters
      // their files by the project roots.
      return true;
    }

    @Override
    public void gatherRootReferencesToRemove(final PBXProjectFileManipulator.ReferenceRemover refs) {
      refs.addReference(myGroup);
    }

    @Override
    public List<? extends PsiFileSystemItem> getFilePsiElements(@NotNull Project project, @NotNull Set<PBXReference> referencesToRemove) {
      final List<PsiFileSystemItem> allElements = new ArrayList<>();
      // Visits the group and its children and records every reference, virtual ones included. Only
      // non-virtual references contribute files, and group elements are replaced by their
      // directories.
      myGroup.processWithChildren(reference -> {
        referencesToRemove.add(reference);
        if (reference.isVirtual()) return true;

        PsiFileSystemItem element = reference.findPsiElement();
        if (element instanceof PbxGroupPsiElement) element = ((PbxGroupPsiElement)element).getDirectoryPsiElement();
        if (element != null) {
          allElements.add(element);
        }
        return true;
      });
      return allElements;
    }

    @NotNull
    @Override
    public Collection<PBXProjectFile> getContainingProjects() {
      return Collections.singleton(myGroup.getFile());
    }

    @Override
    public boolean isAlwaysSafeToDelete() {
      return false;
    }

    @Override
    public void afterDelete() {
    }
  }
}
