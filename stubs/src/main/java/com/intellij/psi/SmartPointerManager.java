// Stand-in for the IDE platform: makes pointers to elements. A pointer holds the element and, where the file has a
// document, a range marker of it: when the file is parsed again from its document (the element left the file's tree)
// the pointer gives the element of the same class at the marker's range in the new tree, as the platform's pointers
// survive reparsing.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

public class SmartPointerManager {
  private final Project myProject;

  protected SmartPointerManager(Project project) {
    myProject = project;
  }

  public static SmartPointerManager getInstance(Project project) {
    return new SmartPointerManager(project);
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return createSmartPsiElementPointer(element, element.getContainingFile());
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element, PsiFile containingFile) {
    Project project = myProject;
    com.intellij.openapi.editor.Document document = containingFile == null || project == null || element.getTextRange() == null ? null
      : PsiDocumentManager.getInstance(project).getCachedDocument(containingFile);
    com.intellij.openapi.editor.RangeMarker marker = document == null ? null : document.createRangeMarker(element.getTextRange());
    return new SmartPsiElementPointer<E>() {
      @Override
      public E getElement() {
        if (!element.isValid()) return null;
        if (marker == null || inTree(element, containingFile)) return element;
        return marker.isValid() ? find(containingFile, marker.getStartOffset(), marker.getEndOffset(), element.getClass()) : null;
      }

      @Override
      public PsiFile getContainingFile() {
        return containingFile;
      }

      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public VirtualFile getVirtualFile() {
        return containingFile == null ? null : containingFile.getVirtualFile();
      }

      @Override
      public Segment getRange() {
        TextRange range = element.getTextRange();
        return range == null ? null : new Segment() {
          @Override
          public int getStartOffset() {
            return range.getStartOffset();
          }

          @Override
          public int getEndOffset() {
            return range.getEndOffset();
          }
        };
      }

      @Override
      public Segment getPsiRange() {
        return getRange();
      }
    };
  }

  /** Whether the element is in the file's present tree (not in one the file was parsed from before). */
  private static boolean inTree(PsiElement element, PsiFile file) {
    com.intellij.lang.ASTNode node = element.getNode();
    if (node == null || file.getNode() == null) return true;
    while (node.getTreeParent() != null) node = node.getTreeParent();
    return node == file.getNode();
  }

  /** The element of that class with exactly that range in the file's tree, or null. */
  private static <E extends PsiElement> E find(PsiFile file, int start, int end, Class<?> type) {
    PsiElement e = file.findElementAt(start);
    while (e != null && !(e instanceof PsiFile) && e.getTextRange().getStartOffset() >= start && e.getTextRange().getEndOffset() <= end) {
      if (type.isInstance(e) && e.getTextRange().getEndOffset() == end && e.getTextRange().getStartOffset() == start) {
        @SuppressWarnings("unchecked") E found = (E)e;
        return found;
      }
      e = e.getParent();
    }
    return null;
  }

  public void removePointer(SmartPsiElementPointer<?> pointer) {
  }
}
