// Stand-in for the IDE platform: a file editor tab showing a text editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

public interface TextEditor extends FileEditor {
  Editor getEditor();

  default void navigateTo(com.intellij.pom.Navigatable navigatable) {
  }
}
