// Stand-in for the IDE platform: the completion list shown in a project's editors (none here).
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.project.Project;

public class LookupManager {
  private static final LookupManager INSTANCE = new LookupManager();

  public static LookupManager getInstance(Project project) {
    return INSTANCE;
  }

  public Lookup getActiveLookup() {
    return null;
  }

}
