// Stand-in for the IDE platform: an element shown inside the editor text at an offset, drawn by its renderer.
package com.intellij.openapi.editor;

public interface Inlay<T extends EditorCustomElementRenderer> extends com.intellij.openapi.Disposable {
  Editor getEditor();

  int getOffset();

  T getRenderer();

  boolean isRelatedToPrecedingText();

  default boolean isValid() {
    return true;
  }
}
