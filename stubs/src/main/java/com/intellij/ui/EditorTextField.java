// Stand-in for the IDE platform: a one-line editor component over a document (a plain text field here). Its text is
// the document's (a document of its own when none is given); setText changes the document, so its listeners hear it.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Unlike the platform's editor, typing into the inner text field never reaches the document, so
 * getText and document listeners see only text passed to a constructor or to setText.
 */
public class EditorTextField extends JPanel {
  private final JTextField field = new JTextField();
  private final Document document;
  private final Project project;

  public EditorTextField() {
    this("");
  }

  public EditorTextField(String text) {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    field.setText(text);
    document = new com.intellij.openapi.editor.impl.DocumentImpl(text);
    project = null;
  }

  public EditorTextField(Document document, Project project, FileType fileType) {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    field.setText(document == null ? "" : document.getText());
    this.document = document == null ? new com.intellij.openapi.editor.impl.DocumentImpl("") : document;
    this.project = project;
  }

  public EditorTextField(String text, Project project, FileType fileType) {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    field.setText(text);
    this.document = new com.intellij.openapi.editor.impl.DocumentImpl(text);
    this.project = project;
  }

  public Document getDocument() { return document; }
  public Project getProject() { return project; }
  public JComponent getFocusTarget() { return field; }
  public void addDocumentListener(DocumentListener listener) { document.addDocumentListener(listener); }
  public void removeDocumentListener(DocumentListener listener) { document.removeDocumentListener(listener); }
  /**
   * The flag is ignored and the field stays a one-line Swing field, while the platform switches
   * the editor's mode.
   */
  public void setOneLineMode(boolean oneLineMode) { }
  public int getPreferredWidth() { return field.getColumns() * 8; }
  public void setPreferredWidth(int width) { field.setColumns(Math.max(1, width / 8)); }
  public String getText() { return document.getText(); }
  public void setText(String text) {
    field.setText(text);
    com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project, () -> document.setText(text == null ? "" : text));
  }
  public void setEditable(boolean b) { field.setEditable(b); }
}
