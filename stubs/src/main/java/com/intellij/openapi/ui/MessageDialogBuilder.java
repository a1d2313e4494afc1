// Stand-in for the IDE platform: builds a yes/no message dialog (no screen here: the answer is No).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
  protected final String myTitle;
  protected final String myMessage;

  protected MessageDialogBuilder(String title, String message) {
    myTitle = title;
    myMessage = message;
  }

  public static YesNo yesNo(String title, String message) {
    return new YesNo(title, message);
  }

  public static final class YesNo extends MessageDialogBuilder<YesNo> {
    private YesNo(String title, String message) {
      super(title, message);
    }

    /**
     * Button texts and icon are ignored here; the platform builder puts them on the dialog.
     */
    public YesNo yesText(String text) { return this; }
    public YesNo noText(String text) { return this; }
    public YesNo icon(javax.swing.Icon icon) { return this; }

    public int show() {
      System.err.println(myTitle + ": " + myMessage + " -> No");
      return Messages.NO;
    }

    public boolean ask(Project project) {
      return show() == Messages.YES;
    }

    public boolean ask(java.awt.Component parentComponent) {
      return show() == Messages.YES;
    }
  }
}
