// Stand-in for the IDE platform: a structure view model of a file open in an editor.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ide.util.treeView.smartTree.Sorter;

public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
  private final PsiFile file;
  private final Editor editor;

  protected TextEditorBasedStructureViewModel(PsiFile file, Editor editor) {
    this.file = file;
    this.editor = editor;
  }

  protected PsiFile getPsiFile() { return file; }
  public Editor getEditor() { return editor; }

  /**
   * Returns the caret element unchanged; the platform walks up its parents to the first one whose
   * class is suitable.
   */
  protected Object findAcceptableElement(PsiElement element) {
    return element;
  }

  @Override
  public Object getCurrentEditorElement() {
    if (editor == null) return null;
    PsiElement e = file.findElementAt(editor.getCaretModel().getOffset());
    return e == null ? null : findAcceptableElement(e);
  }

  @Override
  public Sorter[] getSorters() {
    return Sorter.EMPTY_ARRAY;
  }
}
