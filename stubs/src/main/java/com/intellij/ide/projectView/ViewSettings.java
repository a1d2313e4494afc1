// Stand-in for the IDE platform: display options of the project view.
package com.intellij.ide.projectView;

public interface ViewSettings {
  ViewSettings DEFAULT = new ViewSettings() { };

  default boolean isShowMembers() { return false; }
  default boolean isFlattenPackages() { return false; }
  default boolean isShowLibraryContents() { return true; }
}
