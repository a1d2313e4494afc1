// Stand-in for the IDE platform: the user's settings for rendered documentation (the defaults; the host highlights no code in it).
package com.intellij.lang.documentation;

public final class DocumentationSettings {
  private DocumentationSettings() {
  }

  public enum InlineCodeHighlightingMode { NO_HIGHLIGHTING, AS_DEFAULT_CODE, SEMANTIC_HIGHLIGHTING }

  public static int getMonospaceFontSizeCorrection(boolean isForRenderedDoc) {
    return 100;
  }

  public static boolean isHighlightingOfCodeBlocksEnabled() {
    return false;
  }

  public static InlineCodeHighlightingMode getInlineCodeHighlightingMode() {
    return InlineCodeHighlightingMode.NO_HIGHLIGHTING;
  }

  public static float getHighlightingSaturation(boolean isForRenderedDoc) {
    return 1.0f;
  }
}
