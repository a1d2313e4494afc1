// Stand-in for the IDE platform: a structure view model with a root element and the sorters given.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class StructureViewModelBase extends TextEditorBasedStructureViewModel {
  private final StructureViewTreeElement root;
  private Sorter[] sorters = Sorter.EMPTY_ARRAY;
  private Class<?>[] suitableClasses = new Class<?>[0];

  public StructureViewModelBase(PsiFile psiFile, Editor editor, StructureViewTreeElement root) {
    super(psiFile, editor);
    this.root = root;
  }

  public StructureViewModelBase(PsiFile psiFile, StructureViewTreeElement root) {
    this(psiFile, null, root);
  }

  @Override public StructureViewTreeElement getRoot() { return root; }
  @Override public Sorter[] getSorters() { return sorters; }

  public StructureViewModelBase withSorters(Sorter... sorters) {
    this.sorters = sorters;
    return this;
  }

  /**
   * Always an empty array and never consulted here, since findAcceptableElement keeps the caret
   * element as it is; the platform matches against these classes.
   */
  protected Class<?>[] getSuitableClasses() { return suitableClasses; }
}
