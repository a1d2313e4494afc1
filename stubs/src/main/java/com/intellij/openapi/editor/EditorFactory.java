// Stand-in for the IDE platform: makes documents and hands every document change to the multicaster's listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One static instance serves all callers, unlike the platform's application service, and
 * fireBeforeDocumentChange and fireDocumentChanged call the registered document listeners in order
 * of registration.
 */
public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  /** The open editors; the host keeps none open. */
  public Editor[] getAllEditors() {
    return new Editor[0];
  }

  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();

  private final EditorEventMulticaster myMulticaster = new EditorEventMulticaster() {
    @Override
    public void addDocumentListener(DocumentListener listener) {
      myListeners.add(listener);
    }

    @Override
    public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
      myListeners.add(listener);
      Disposer.register(parentDisposable, () -> myListeners.remove(listener));
    }

    @Override
    public void removeDocumentListener(DocumentListener listener) {
      myListeners.remove(listener);
    }
  };

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public EditorEventMulticaster getEventMulticaster() {
    return myMulticaster;
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text);
  }

  /** Called by documents around each change. */
  public void fireBeforeDocumentChange(DocumentEvent event) {
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
  }

  public void fireDocumentChanged(DocumentEvent event) {
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }
}
