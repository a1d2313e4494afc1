// Stand-in for the IDE platform: remembered refactoring options.
package com.intellij.refactoring;

public class RefactoringSettings {
  /**
   * Held only in memory, unlike the platform's settings, which are kept between sessions.
   */
  private static final RefactoringSettings INSTANCE = new RefactoringSettings();

  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_CLASS = true;
  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_METHOD = true;
  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_FIELD = true;
  public boolean RENAME_SEARCH_FOR_TEXT_FOR_CLASS = true;
  public boolean SAFE_DELETE_WHEN_DELETE = true;
  public boolean INLINE_METHOD_THIS = false;
  public boolean INLINE_LOCAL_THIS = false;
  public boolean INTRODUCE_LOCAL_CREATE_FINALS = false;
  public boolean INTRODUCE_LOCAL_CREATE_VAR_TYPE = false;
  public boolean MOVE_SEARCH_FOR_REFERENCES_FOR_FILE = true;

  public static RefactoringSettings getInstance() {
    return INSTANCE;
  }
}
