// Stand-in for the IDE platform: makes pointers to elements (here they hold the element itself).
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
    return new SmartPsiElementPointer<E>() {
      @Override
      public E getElement() {
        return element.isValid() ? element : null;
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

  public void removePointer(SmartPsiElementPointer<?> pointer) {
  }
}
