// Stand-in for the IDE platform: the indent options editor with continuation indent and smart tabs.
package com.intellij.application.options;

public class SmartIndentOptionsEditor extends IndentOptionsEditor {
  public SmartIndentOptionsEditor() {
  }
}
