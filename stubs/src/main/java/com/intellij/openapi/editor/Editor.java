// Stand-in for the IDE platform: an editor showing a document, with a caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  default Project getProject() {
    return null;
  }

  default SelectionModel getSelectionModel() {
    return com.intellij.openapi.editor.impl.SelectionModelImpl.of(this);
  }

  /** The host shows nothing: scrolling is plain. */
  default ScrollingModel getScrollingModel() {
    return new ScrollingModel() {
    };
  }

  default boolean isViewer() {
    return false;
  }
}
