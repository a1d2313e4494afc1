// Stand-in for the IDE platform: the banner above an editor: a status, a text and links that run actions by id.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class EditorNotificationPanel extends JPanel {
  public enum Status { Info, Success, Warning, Error, Promo }

  private final Status myStatus;
  private String myText = "";
  private final Map<String, String> myActionLabels = new LinkedHashMap<>();

  public EditorNotificationPanel(FileEditor editor, Status status) {
    myStatus = status;
  }

  public Status getStatus() {
    return myStatus;
  }

  public void setText(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  /** A link with the text that runs the registered action of the id. */
  public void createActionLabel(String text, String actionId) {
    myActionLabels.put(text, actionId);
  }

  /** The links: text to action id, in the order made. */
  public Map<String, String> getActionLabels() {
    return myActionLabels;
  }
}
