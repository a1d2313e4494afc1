// Stand-in for the IDE platform: a one-line editor component over a document (a plain text field here).
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditorTextField extends JPanel {
  private final JTextField field = new JTextField();
  private final Document document;
  private final Project project;
  private final List<DocumentListener> listeners = new ArrayList<>();

  public EditorTextField() {
    this("");
  }

  public EditorTextField(String text) {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    field.setText(text);
    document = null;
    project = null;
  }

  public EditorTextField(Document document, Project project, FileType fileType) {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    field.setText(document == null ? "" : document.getText());
    this.document = document;
    this.project = project;
  }

  public EditorTextField(String text, Project project, FileType fileType) {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    field.setText(text);
    this.document = null;
    this.project = project;
  }

  public Document getDocument() { return document; }
  public Project getProject() { return project; }
  public JComponent getFocusTarget() { return field; }
  public void addDocumentListener(DocumentListener listener) { listeners.add(listener); }
  public void removeDocumentListener(DocumentListener listener) { listeners.remove(listener); }
  public void setOneLineMode(boolean oneLineMode) { }
  public void setPreferredWidth(int width) { field.setColumns(Math.max(1, width / 8)); }
  public String getText() { return field.getText(); }
  public void setText(String text) { field.setText(text); }
  public void setEditable(boolean b) { field.setEditable(b); }
}
