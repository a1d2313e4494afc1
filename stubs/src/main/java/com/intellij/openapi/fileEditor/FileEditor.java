// Stand-in for the IDE platform: an editor tab of a file (its component, name, state).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

/**
 * An editor tab; getFile defaults to null here, not to its recorded file.
 */
public interface FileEditor extends UserDataHolder, Disposable {
  FileEditor[] EMPTY_ARRAY = new FileEditor[0];

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  default void setState(FileEditorState state) {
  }

  boolean isModified();

  boolean isValid();

  default void selectNotify() {
  }

  default void deselectNotify() {
  }

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  default VirtualFile getFile() {
    return null;
  }
}
