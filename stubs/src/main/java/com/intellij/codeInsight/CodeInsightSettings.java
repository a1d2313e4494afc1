// Stand-in for the IDE platform: the editor's code-insight options (defaults).
package com.intellij.codeInsight;

public class CodeInsightSettings {
  public static final int ALL = 1;
  public static final int NONE = 2;
  public static final int FIRST_LETTER = 3;

  /**
   * One in-memory instance, never loaded or saved, unlike the platform's persisted application
   * service.
   */
  private static final CodeInsightSettings INSTANCE = new CodeInsightSettings();

  public static CodeInsightSettings getInstance() {
    return INSTANCE;
  }

  public boolean AUTOINSERT_PAIR_BRACKET = true;
  public boolean AUTOINSERT_PAIR_QUOTE = true;
  public boolean SHOW_FULL_SIGNATURES_IN_PARAMETER_INFO = false;
  public int COMPLETION_CASE_SENSITIVE = FIRST_LETTER;
  public boolean AUTOCOMPLETE_ON_CODE_COMPLETION = true;
  public boolean SMART_INDENT_ON_ENTER = true;
  public boolean INSERT_BRACE_ON_ENTER = true;
  public boolean REFORMAT_BLOCK_ON_RBRACE = true;
  public boolean SURROUND_SELECTION_ON_QUOTE_TYPED = true;
  public boolean JAVADOC_STUB_ON_ENTER = true;
}
