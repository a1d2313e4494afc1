// Stand-in for the IDE platform: an editor showing a document, with a caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  default Project getProject() {
    return null;
  }
}
