/*
 * Shows a directory path in a text field with a browse button, starting at the project's base
 * directory. Pressing the button opens a single-folder chooser preselected at the directory the
 * current text resolves to, and the first chosen folder is written back into the field as its
 * presentable path. The text is the only state: getDirectory re-resolves it against the local file
 * system on every call.
 */
package com.jetbrains.cidr.execution.symbolication.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.PathChooserDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirectoryFieldWithBrowseButton extends TextFieldWithBrowseButton {
  /**
   * Built by the constructor with the project and parent component the chooser dialog is created
   * for.
   */
  private class MyActionListener implements ActionListener {
    private final Project project;
    private final Component component;

    public MyActionListener(final Project project, final Component component) {
      this.project = project;
      this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
      final FileChooserFactory chooserFactory = FileChooserFactory.getInstance();
      final PathChooserDialog chooser = chooserFactory.createPathChooser(descriptor, project, component);
      // getDirectory may be null here when the typed text names no existing directory, so the
      // chooser gets no preselection.
      chooser.choose(getDirectory(), new MyListConsumer());
    }
  }

  private class MyListConsumer implements Consumer<List<VirtualFile>> {
    @Override
    public void consume(List<VirtualFile> virtualFiles) {
      // An empty selection yields null and leaves the field's text unchanged; only the first of
      // several selected files is used.
      final VirtualFile virtualFile = virtualFiles.size() > 0 ? virtualFiles.get(0) : null;
      if (virtualFile != null) {
        setDirectory(virtualFile);
      }
    }
  }

  public DirectoryFieldWithBrowseButton(@NotNull final Project project, @NotNull final Component parent) {
    super();

    installPathCompletion(FileChooserDescriptorFactory.createSingleFolderDescriptor());
    addActionListener(new MyActionListener(project, parent));

    setDirectory(project.getBaseDir());
  }

  /**
   * Callers must pass a directory; the assertion enforces this only when assertions are enabled.
   */
  private void setDirectory(@NotNull final VirtualFile file) {
    assert file.isDirectory();
    setText(file.getPresentableUrl());
  }

  @Nullable
  public VirtualFile getDirectory() {
    final String text = getText();
    final VirtualFile result = LocalFileSystem.getInstance().findFileByIoFile(new File(text));

    // Null both when nothing exists at the path and when the path names a regular file, so callers
    // only ever get a directory or null.
    return result == null ? null : result.isDirectory() ? result : null;
  }
}
