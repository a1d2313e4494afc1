// Stand-in for the IDE platform: an editor that is not shown (over a document, for code that wants an editor where
// there is none); inlays and caret-line work are skipped for it.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class ImaginaryEditor implements Editor {
  private final Project myProject;
  private final Document myDocument;
  private int myOffset;

  public ImaginaryEditor(Project project, Document document) {
    myProject = project;
    myDocument = document;
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  @Override
  public CaretModel getCaretModel() {
    return new CaretModel() {
      @Override public int getOffset() { return myOffset; }
      @Override public void moveToOffset(int offset) { myOffset = offset; }
      @Override public Editor getEditor() { return ImaginaryEditor.this; }
    };
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}
