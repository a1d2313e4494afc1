// Stand-in for the IDE platform: one run of local inspections over a file.
package com.intellij.codeInspection;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;

public class LocalInspectionToolSession extends UserDataHolderBase {
  private final PsiFile file;
  private final int startOffset;
  private final int endOffset;

  public LocalInspectionToolSession(PsiFile file, int startOffset, int endOffset) {
    this.file = file;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public PsiFile getFile() { return file; }
  public int getStartOffset() { return startOffset; }
  public int getEndOffset() { return endOffset; }
}
