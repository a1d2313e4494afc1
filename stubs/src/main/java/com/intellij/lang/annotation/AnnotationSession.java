// Stand-in for the IDE platform: one annotation run over a file (data shared between annotator calls).
package com.intellij.lang.annotation;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;

public class AnnotationSession extends UserDataHolderBase {
  private final PsiFile file;

  public AnnotationSession(PsiFile file) {
    this.file = file;
  }

  public PsiFile getFile() { return file; }
}
