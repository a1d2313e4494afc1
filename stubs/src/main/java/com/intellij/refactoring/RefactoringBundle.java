// Stand-in for the IDE platform: the refactoring message bundle.
package com.intellij.refactoring;

import com.intellij.DynamicBundle;

/**
 * Every message is looked up by key through one shared instance.
 */
public final class RefactoringBundle extends DynamicBundle {
  private static final RefactoringBundle INSTANCE = new RefactoringBundle();

  private RefactoringBundle() {
    super("messages.RefactoringBundle");
  }

  public static String getCannotRefactorMessage(String message) {
    return message("cannot.perform.refactoring") + (message == null ? "" : "\n" + message);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
