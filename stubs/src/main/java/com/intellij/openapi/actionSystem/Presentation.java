// Stand-in for the IDE platform: how an action shows (text, description, icon, enabled, visible).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public final class Presentation implements Cloneable {
  public static final String NULL_STRING = null;

  private String myText;
  private String myDescription;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation() {
  }

  public Presentation(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  public void setText(java.util.function.Supplier<String> text) {
    setText(text.get());
  }

  /**
   * Stores the text as given, while the platform's setText(String) reads mnemonic markers in it,
   * as setText(text, true) does.
   */
  public void setText(String text) {
    myText = text;
  }

  /** The text; with mnemonics, a `_` or `&` in it marks the next letter (dropped here). */
  public void setText(String text, boolean mayContainMnemonic) {
    setText(mayContainMnemonic && text != null ? text.replaceFirst("[_&](?=\\w)", "") : text);
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(java.util.function.Supplier<String> description) {
    setDescription(description.get());
  }

  public void setDescription(String description) {
    myDescription = description;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    myVisible = visible;
  }

  public boolean isEnabledAndVisible() {
    return myEnabled && myVisible;
  }

  public void setEnabledAndVisible(boolean enabled) {
    myEnabled = enabled;
    myVisible = enabled;
  }

  public Presentation clone() {
    Presentation copy = new Presentation(myText);
    copy.myDescription = myDescription;
    copy.myIcon = myIcon;
    copy.myEnabled = myEnabled;
    copy.myVisible = myVisible;
    return copy;
  }

  @Override
  public String toString() {
    return myText + " (" + (myEnabled ? "enabled" : "disabled") + ", " + (myVisible ? "visible" : "hidden") + ")";
  }
}
