// Stand-in for the IDE platform: where a live template would be expanded (file and offsets).
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;

public final class TemplateActionContext {
  private final PsiFile file;
  private final int startOffset;
  private final int endOffset;

  private TemplateActionContext(PsiFile file, int startOffset, int endOffset) {
    this.file = file;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public static TemplateActionContext expanding(PsiFile file, int offset) { return new TemplateActionContext(file, offset, offset); }
  public static TemplateActionContext surrounding(PsiFile file, int start, int end) { return new TemplateActionContext(file, start, end); }

  public PsiFile getFile() { return file; }
  public int getStartOffset() { return startOffset; }
  public int getEndOffset() { return endOffset; }
  /**
   * Read from the offsets here, so an empty surrounding range counts as expanding; the platform
   * keeps a separate surrounding flag.
   */
  public boolean isSurrounding() { return startOffset != endOffset; }
}
