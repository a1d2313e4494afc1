// Stand-in for the IDE platform: listeners of all documents at once.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;

public interface EditorEventMulticaster {
  void addDocumentListener(DocumentListener listener);

  void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

  void removeDocumentListener(DocumentListener listener);
}
