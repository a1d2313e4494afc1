// Stand-in for the IDE platform: a text field with a browse button (the button does nothing here).
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField textField;
  private final JButton button = new JButton("...");

  public TextFieldWithBrowseButton() {
    this(new JTextField());
  }

  public TextFieldWithBrowseButton(JTextField field) {
    super(new BorderLayout());
    textField = field;
    add(textField, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public TextFieldWithBrowseButton(JTextField field, ActionListener browseActionListener) {
    this(field);
    button.addActionListener(browseActionListener);
  }

  public TextFieldWithBrowseButton(ActionListener browseActionListener) {
    this();
    button.addActionListener(browseActionListener);
  }

  public JTextField getTextField() { return textField; }
  public JButton getButton() { return button; }
  public String getText() { return textField.getText(); }
  public void setText(String text) { textField.setText(text); }
  public void setEditable(boolean b) { textField.setEditable(b); }
  public void addActionListener(ActionListener listener) { button.addActionListener(listener); }
  public void installPathCompletion(com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) { }
  /**
   * These are ignored here; on the platform they hook the browse button to a file chooser that
   * fills the text field.
   */
  public void addBrowseFolderListener(TextBrowseFolderListener listener) { }
  public void addBrowseFolderListener(String title, String description, com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) { }
}
