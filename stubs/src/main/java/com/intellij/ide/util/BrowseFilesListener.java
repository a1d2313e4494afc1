// Stand-in for the IDE platform: a browse button's listener that puts the file chosen in a file chooser into a text field.
package com.intellij.ide.util;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JTextField;

public class BrowseFilesListener implements ActionListener {
  private final JTextField myTextField;
  private final FileChooserDescriptor myDescriptor;

  public BrowseFilesListener(JTextField textField, String title, String description, FileChooserDescriptor descriptor) {
    myTextField = textField;
    myDescriptor = descriptor;
    descriptor.setTitle(title);
    descriptor.setDescription(description);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    VirtualFile toSelect = LocalFileSystem.getInstance().findFileByPath(myTextField.getText().trim());
    VirtualFile chosen = FileChooser.chooseFile(myDescriptor, null, toSelect);
    if (chosen != null) myTextField.setText(chosen.getPath());
  }
}
