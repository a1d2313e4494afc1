// Stand-in for the IDE platform: makes the project view's nodes for a folder's files and subfolders (a project service).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Falls back to a new unregistered helper when no service is registered; an entry with no PSI file
 * or folder gets no node.
 */
public class ProjectViewDirectoryHelper {
  private final Project myProject;

  public ProjectViewDirectoryHelper(Project project) { myProject = project; }

  public static ProjectViewDirectoryHelper getInstance(Project project) {
    ProjectViewDirectoryHelper helper = project.getService(ProjectViewDirectoryHelper.class);
    return helper != null ? helper : new ProjectViewDirectoryHelper(project);
  }

  public Project getProject() { return myProject; }

  public String getLocationString(PsiDirectory psiDirectory, boolean includeUrl, boolean includeRootType) {
    VirtualFile file = psiDirectory.getVirtualFile();
    return includeUrl && file != null ? file.getPresentableUrl() : null;
  }

  /** A node for each entry (folders first, then files, each by name); hidden entries (a leading dot) are left out. */
  public List<AbstractTreeNode<?>> createFileAndDirectoryNodes(List<? extends VirtualFile> files, ViewSettings viewSettings) {
    List<VirtualFile> sorted = new ArrayList<>(files);
    // false sorts before true, so [b.txt, src/, a.txt] becomes src/, a.txt, b.txt.
    sorted.sort(Comparator.comparing((VirtualFile f) -> !f.isDirectory()).thenComparing(VirtualFile::getName));
    PsiManager psiManager = PsiManager.getInstance(myProject);
    List<AbstractTreeNode<?>> result = new ArrayList<>();
    for (VirtualFile file : sorted) {
      if (file.getName().startsWith(".")) continue;
      AbstractTreeNode<?> node = doCreateNode(file, psiManager, viewSettings);
      if (node != null) result.add(node);
    }
    return result;
  }

  protected AbstractTreeNode<?> doCreateNode(VirtualFile virtualFile, PsiManager psiManager, ViewSettings viewSettings) {
    if (virtualFile.isDirectory()) {
      PsiDirectory directory = psiManager.findDirectory(virtualFile);
      return directory == null ? null : new PsiDirectoryNode(myProject, directory, viewSettings);
    }
    PsiFile file = psiManager.findFile(virtualFile);
    return file == null ? null : new PsiFileNode(myProject, file, viewSettings);
  }
}
