// Stand-in for the IDE platform: what an intention preview shows (nothing, the diff, custom text or HTML).
package com.intellij.codeInsight.intention.preview;

import com.intellij.openapi.fileTypes.FileType;

public class IntentionPreviewInfo {
  public static final IntentionPreviewInfo EMPTY = new IntentionPreviewInfo();
  public static final IntentionPreviewInfo DIFF = new IntentionPreviewInfo();
  public static final IntentionPreviewInfo FALLBACK_DIFF = new IntentionPreviewInfo();

  /**
   * Ignores its arguments and gives EMPTY, where the platform describes the move as HTML.
   */
  public static IntentionPreviewInfo moveMultiplePsi(Object... args) {
    return EMPTY;
  }

  public static IntentionPreviewInfo rename(com.intellij.psi.PsiNamedElement element, String newName) {
    return new Html("Rename '" + element.getName() + "' to '" + newName + "'");
  }

  public static class Html extends IntentionPreviewInfo {
    private final String content;

    public Html(String content) { this.content = content; }

    public Html(com.intellij.openapi.util.text.HtmlChunk content) { this.content = content.toString(); }

    public String content() { return content; }
  }

  public static class CustomDiff extends IntentionPreviewInfo {
    private final FileType fileType;
    private final String fileName;
    private final String originalText;
    private final String modifiedText;

    public CustomDiff(FileType fileType, String originalText, String modifiedText) {
      this(fileType, null, originalText, modifiedText);
    }

    public CustomDiff(FileType fileType, String fileName, String originalText, String modifiedText) {
      this.fileType = fileType;
      this.fileName = fileName;
      this.originalText = originalText;
      this.modifiedText = modifiedText;
    }

    public FileType fileType() { return fileType; }
    public String fileName() { return fileName; }
    public String originalText() { return originalText; }
    public String modifiedText() { return modifiedText; }
  }
}
