// Stand-in for the IDE platform: which regions fold by default.
package com.intellij.codeInsight.folding;

public class CodeFoldingSettings {
  /**
   * Kept only in memory, unlike the platform's persisted settings.
   */
  private static final CodeFoldingSettings INSTANCE = new CodeFoldingSettings();

  public boolean COLLAPSE_IMPORTS = true;
  public boolean COLLAPSE_METHODS = false;
  public boolean COLLAPSE_DOC_COMMENTS = false;
  public boolean COLLAPSE_FILE_HEADER = true;
  public boolean COLLAPSE_ACCESSORS = false;
  public boolean COLLAPSE_INNER_CLASSES = false;
  public boolean COLLAPSE_ANONYMOUS_CLASSES = false;
  public boolean COLLAPSE_CUSTOM_FOLDING_REGIONS = false;

  public static CodeFoldingSettings getInstance() {
    return INSTANCE;
  }
}
