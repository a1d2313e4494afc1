// Stand-in for the C-family engine: the Copy refactoring of files, folders and groups of a project model: the files are
// copied on disk into the target's folder, then added to the target group with the targets of the originals' references.
package com.jetbrains.cidr.lang.refactoring.move.handlers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.copy.CopyFilesOrDirectoriesHandler;
import com.intellij.refactoring.copy.CopyHandlerDelegateBase;
import com.jetbrains.cidr.lang.refactoring.move.OCCopyMoveProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class OCCopyFilesHandlerDelegate<M, R, G extends R, P> extends CopyHandlerDelegateBase {
  protected abstract boolean skipElement(PsiElement element);

  protected abstract void addFiles(PsiDirectory targetDirectory, G targetGroup, List<VirtualFile> files, Set<String> targetNames);

  protected abstract void addTargets(Set<String> targetNames, R ref);

  protected abstract OCCopyMoveProcessor.Helper<M, R, G, P> getHelper();

  /** Files, folders and groups; at least one that is not skipped. */
  @Override
  public boolean canCopy(PsiElement[] elements, boolean fromUpdate) {
    OCCopyMoveProcessor.Helper<M, R, G, P> helper = getHelper();
    boolean any = false;
    for (PsiElement element : elements) {
      if (skipElement(element)) continue;
      if (!(element instanceof PsiFileSystemItem) && !helper.isGroupElement(element)) return false;
      any = true;
    }
    return any;
  }

  @Override
  public void doCopy(PsiElement[] elements, PsiDirectory defaultTargetDirectory) {
    OCCopyMoveProcessor.Helper<M, R, G, P> helper = getHelper();
    PsiDirectory targetDirectory = helper.targetDirectoryFor(defaultTargetDirectory);
    if (targetDirectory == null) {
      Messages.showErrorDialog(defaultTargetDirectory.getProject(), "The target has no folder to copy into", "Copy");
      return;
    }
    Project project = targetDirectory.getProject();
    Pair<G, P> target = targetGroup(helper, project, defaultTargetDirectory, targetDirectory);
    Set<String> targetNames = new LinkedHashSet<>();
    List<VirtualFile> copies = new ArrayList<>();
    int[] choice = elements.length > 1 ? new int[]{-1} : null;
    for (PsiElement element : elements) {
      if (skipElement(element)) continue;
      PsiFileSystemItem item = helper.isGroupElement(element) ? helper.targetDirectoryFor(element) : (PsiFileSystemItem)element;
      if (item == null) continue;
      VirtualFile source = item.getVirtualFile();
      for (R ref : references(helper, project, target == null ? null : target.second, source)) addTargets(targetNames, ref);
      PsiFile file = item instanceof PsiFile ? (PsiFile)item : null;
      if (CopyFilesOrDirectoriesHandler.checkFileExist(targetDirectory, choice, file, source.getName(), "Copy")) continue;
      try {
        copies.add(VfsUtil.copy(this, source, targetDirectory.getVirtualFile()));
      }
      catch (IOException e) {
        Messages.showErrorDialog(project, e.getMessage(), "Copy");
        return;
      }
    }
    if (target != null && !helper.badTargetGroup(target.first) && !copies.isEmpty()) {
      addFiles(targetDirectory, target.first, copies, targetNames);
    }
  }

  /** The group (and its project file) the copies join: the target group, else the group of the target folder. */
  static <M, R, G extends R, P> Pair<G, P> targetGroup(OCCopyMoveProcessor.Helper<M, R, G, P> helper, Project project,
                                                       PsiElement container, PsiDirectory directory) {
    if (helper.isGroupElement(container)) return helper.takeFromGroupElement(container);
    P file = helper.getProjectFile(project, directory.getVirtualFile());
    if (file == null) return null;
    G group = helper.getTargetGroup(helper.findReferences(directory.getVirtualFile(), file), helper.findGroup(file, directory.getVirtualFile()));
    return group == null ? null : Pair.create(group, file);
  }

  /** The references of a file: in the target's project file first, else in the project file holding it. */
  static <M, R, G extends R, P> Collection<R> references(OCCopyMoveProcessor.Helper<M, R, G, P> helper, Project project, P targetFile,
                                                         VirtualFile file) {
    Collection<R> refs = targetFile == null ? Collections.emptyList() : helper.findReferences(file, targetFile);
    if (!refs.isEmpty()) return refs;
    P own = helper.getProjectFile(project, file);
    return own == null ? Collections.emptyList() : helper.findReferences(file, own);
  }
}
