// Stand-in for the IDE platform: the code style options of one language beyond the common ones.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings {
  private final String tagName;
  private final CodeStyleSettings container;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    this.tagName = tagName;
    this.container = container;
  }

  public String getTagName() {
    return tagName;
  }

  public CodeStyleSettings getContainer() {
    return container;
  }

  /** Called after the options were read, to migrate older ones. */
  protected void afterLoaded() {
  }
}
