// Stand-in for the IDE platform: display options of the project view.
package com.intellij.ide.projectView;

public interface ViewSettings {
  ViewSettings DEFAULT = new ViewSettings() { };

}
