// Stand-in for the IDE platform: the text shown by an empty list or table.
package com.intellij.util.ui;

public class StatusText {
  private String text = "";

  /** The text an empty list or tree shows by default. */
  public static String getDefaultEmptyText() {
    return "Nothing to show";
  }

  public StatusText setText(String text) {
    this.text = text;
    return this;
  }

  public StatusText appendText(String text) {
    this.text += text;
    return this;
  }

  public String getText() {
    return text;
  }

  public void clear() {
    text = "";
  }
}
