// Stand-in for the IDE platform: a pointer to an element that survives edits of its file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.vfs.VirtualFile;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  PsiFile getContainingFile();

  Project getProject();

  VirtualFile getVirtualFile();

  /** The element's range in the document, null when unknown. */
  Segment getRange();

  Segment getPsiRange();
}
