// Stand-in for the C-family engine: the Move refactoring of files, folders and groups of a project model. The files
// move on disk into the target's folder (the platform's move processor); their references move into the target group
// (a copy at the new path, the original removed); files no reference names join the target group. In the Files view
// the project follows the folders: the moved paths' references are removed and the moved files added anew.
package com.jetbrains.cidr.lang.refactoring.move.handlers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesProcessor;
import com.jetbrains.cidr.lang.refactoring.move.OCCopyMoveProcessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OCMoveFilesHandlerDelegate<M, R, G extends R, P, TP, PP> extends MoveHandlerDelegate {
  protected abstract void removeReference(M manipulator, R sourceRef);

  protected abstract List<?> moveReference(M manipulator, R sourceRef, PP pathProvider, G targetGroup, TP targetProvider);

  /** The targets the moved references join; null when the user cancelled. */
  protected abstract TP getTargetProvider(List<R> sourceRefs, G targetGroup);

  protected abstract void addFiles(Project project, P dstProjectFile, List<VirtualFile> files, G targetGroup, PsiDirectory targetDirectory);

  protected abstract void removePaths(Set<String> paths, P projectFile);

  protected abstract boolean isValid(R sourceRef);

  protected abstract String getPath(R sourceRef);

  protected abstract PsiFileSystemItem findPsiFileItemToMove(R sourceRef);

  /** Paths under {@code fromDir} go under {@code toDir}. */
  protected abstract PP getReferencePathProviderForCopying(String toDir, String fromDir);

  protected abstract PP getIdPathProvider();

  protected abstract boolean isFilesView(Project project);

  protected abstract boolean skipElement(PsiElement element);

  protected abstract OCCopyMoveProcessor.Helper<M, R, G, P> getHelper();

  /** Files, folders and groups into a folder or a group. */
  @Override
  public boolean canMove(PsiElement[] elements, PsiElement targetContainer, com.intellij.psi.PsiReference reference) {
    OCCopyMoveProcessor.Helper<M, R, G, P> helper = getHelper();
    for (PsiElement element : elements) {
      if (!(element instanceof PsiFileSystemItem) && !helper.isGroupElement(element)) return false;
    }
    return targetContainer == null || isValidTarget(targetContainer, elements);
  }

  @Override
  public boolean isValidTarget(PsiElement targetElement, PsiElement[] sources) {
    return targetElement instanceof PsiDirectory || getHelper().isGroupElement(targetElement);
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, PsiElement targetContainer, MoveCallback callback) {
    OCCopyMoveProcessor.Helper<M, R, G, P> helper = getHelper();
    PsiDirectory targetDirectory = helper.targetDirectoryFor(targetContainer);
    Pair<G, P> target = targetDirectory == null ? null : OCCopyFilesHandlerDelegate.targetGroup(helper, project, targetContainer, targetDirectory);
    if (target == null || helper.badTargetGroup(target.first)) {
      Messages.showErrorDialog(project, "The target is no group of a project with a folder", "Move");
      return;
    }
    String targetPath = targetDirectory.getVirtualFile().getPath();
    List<R> sourceRefs = new ArrayList<>();
    List<PsiFileSystemItem> unreferenced = new ArrayList<>();
    for (PsiElement element : elements) {
      if (skipElement(element)) continue;
      R groupRef = helper.isGroupElement(element) ? helper.getSourceRefFromGroupElement(element, target.first) : null;
      VirtualFile file = element instanceof PsiFileSystemItem && !helper.isGroupElement(element) ? ((PsiFileSystemItem)element).getVirtualFile() : null;
      if (groupRef == null && (file == null || file.isDirectory() && FileUtil.isAncestor(file.getPath(), targetPath, false))) {
        Messages.showErrorDialog(project, "Cannot move a folder or group into itself", "Move");
        return;
      }
      if (groupRef != null) {
        sourceRefs.add(groupRef);
        continue;
      }
      List<R> refs = new ArrayList<>(OCCopyFilesHandlerDelegate.references(helper, project, target.second, file));
      if (refs.isEmpty() || isFilesView(project)) unreferenced.add((PsiFileSystemItem)element);
      else sourceRefs.addAll(refs);
    }
    TP targetProvider = getTargetProvider(sourceRefs, target.first);
    if (targetProvider == null) return;

    // what moves on disk: the references' files or folders that are not in the target folder already
    Map<R, PP> pathProviders = new LinkedHashMap<>();
    Map<String, PsiFileSystemItem> onDisk = new LinkedHashMap<>();
    for (PsiFileSystemItem item : unreferenced) onDisk.put(item.getVirtualFile().getPath(), item);
    for (R ref : sourceRefs) {
      String path = isValid(ref) ? getPath(ref) : null;
      PsiFileSystemItem item = path == null ? null : findPsiFileItemToMove(ref);
      String fromDir = path == null ? null : new java.io.File(path).getParent();
      if (item == null || FileUtil.pathsEqual(fromDir, targetPath)) {
        pathProviders.put(ref, getIdPathProvider());
        continue;
      }
      pathProviders.put(ref, getReferencePathProviderForCopying(targetPath, fromDir));
      onDisk.putIfAbsent(item.getVirtualFile().getPath(), item);
    }
    for (PsiFileSystemItem item : onDisk.values()) {
      String error = OCCopyMoveProcessor.checkOperationIsValid(item, targetDirectory, item.getName(), false, true);
      if (error != null) {
        Messages.showErrorDialog(project, error, "Move");
        return;
      }
    }
    Map<P, Set<String>> movedPaths = new LinkedHashMap<>();
    for (PsiFileSystemItem item : unreferenced) {
      P own = helper.getProjectFile(project, item.getVirtualFile());
      if (own != null) movedPaths.computeIfAbsent(own, k -> new LinkedHashSet<>()).add(item.getVirtualFile().getPath());
    }
    new MoveFilesOrDirectoriesProcessor(project, onDisk.values().toArray(PsiElement.EMPTY_ARRAY), targetDirectory, false, false, false, null, null).run();

    Set<M> manipulators = new LinkedHashSet<>();
    M dst = helper.getManipulator(target.second);
    manipulators.add(dst);
    for (R ref : sourceRefs) {
      // the move of a reference removes the original
      moveReference(dst, ref, pathProviders.get(ref), target.first, targetProvider);
      manipulators.add(helper.getManipulator(helper.getProjectFile(ref)));
    }
    movedPaths.forEach((file, paths) -> removePaths(paths, file));
    List<VirtualFile> moved = new ArrayList<>();
    for (PsiFileSystemItem item : unreferenced) moved.add(targetDirectory.getVirtualFile().findChild(item.getName()));
    if (!moved.isEmpty()) addFiles(project, target.second, moved, target.first, targetDirectory);
    for (M manipulator : manipulators) helper.completeManipulation(manipulator);
    if (callback != null) callback.refactoringCompleted();
  }
}
