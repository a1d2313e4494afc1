// Stand-in for the C-family engine: checks of a copy or move of files into a folder, and the project model's side of
// a copy or move (Helper).
package com.jetbrains.cidr.lang.refactoring.move;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public class OCCopyMoveProcessor {
  /** Why the element can't go into the folder under that name (a file of the name is there already), or null. */
  public static String checkOperationIsValid(PsiElement element, PsiDirectory targetDirectory, String newName, boolean isCopy,
                                             boolean checkDirectories) {
    VirtualFile dir = targetDirectory.getVirtualFile();
    if (dir != null && dir.findChild(newName) != null) {
      return "File " + newName + " already exists in directory " + dir.getPath();
    }
    return null;
  }

  /**
   * The project model's side of a copy or move: M edits a project file P, whose references R are files and groups G.
   */
  public interface Helper<M, R, G extends R, P> {
    boolean isGroupElement(PsiElement element);

    Pair<G, P> takeFromGroupElement(PsiElement element);

    /** The folder a copy or move into this container goes to; null where it has none. */
    PsiDirectory targetDirectoryFor(PsiElement container);

    /** The reference a group element stands for when it moves into the group; null where it can't go there. */
    R getSourceRefFromGroupElement(PsiElement sourceContainer, G targetGroup);

    M getManipulator(P file);

    /** Ends the edits of the manipulator (writes the project file). */
    void completeManipulation(M manipulator);

    Collection<R> findReferences(VirtualFile file, P projectFile);

    boolean areFromSameParent(R child1, R child2);

    /** The project file holding this file or folder; null where none does. */
    P getProjectFile(Project project, VirtualFile file);

    P getProjectFile(R ref);

    /** The group of a folder among its references, else the alternative. */
    G getTargetGroup(Collection<R> references, R alternative);

    boolean badTargetGroup(G group);

    G findGroup(P projectFile, VirtualFile directory);
  }
}
