// Stand-in for the IDE platform: quick documentation rendering options (defaults).
package com.intellij.lang.documentation;

public final class DocumentationSettings {
  public enum InlineCodeHighlightingMode { NO_HIGHLIGHTING, AS_DEFAULT_CODE, SEMANTIC_HIGHLIGHTING }

  private DocumentationSettings() {
  }

  public static int getMonospaceFontSizeCorrection(boolean isInline) { return 0; }
  public static float getHighlightingSaturation(boolean isForRenderedDoc) { return 1.0f; }
  public static boolean isHighlightingOfCodeBlocksEnabled() { return true; }
  public static InlineCodeHighlightingMode getInlineCodeHighlightingMode() { return InlineCodeHighlightingMode.AS_DEFAULT_CODE; }
}
