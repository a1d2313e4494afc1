// Stand-in for the IDE platform: texts of the usage view.
package com.intellij.usageView;

public final class UsageViewBundle {
  private UsageViewBundle() {
  }

  /** E.g. "3 references in 2 files". */
  public static String getReferencesString(int usagesCount, int filesCount) {
    return usagesCount + (usagesCount == 1 ? " reference" : " references") + " in " + filesCount + (filesCount == 1 ? " file" : " files");
  }
}
