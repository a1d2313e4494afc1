// Stand-in for the IDE platform: opens the settings dialog at a page. The host has no dialogs: the page is looked up and
// its name printed.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
    System.out.println("Settings: " + configurableClass.getSimpleName());
  }

  /** Opens the settings at the page of that display name. */
  public void showSettingsDialog(Project project, String nameToSelect) {
    System.out.println("Settings: " + nameToSelect);
  }
}
