// Stand-in for the IDE platform: finds the reference or element at the editor's caret.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

public class TargetElementUtil {
  public static final int REFERENCED_ELEMENT_ACCEPTED = 0x01;
  public static final int ELEMENT_NAME_ACCEPTED = 0x02;
  public static final int LOOKUP_ITEM_ACCEPTED = 0x08;

  private static final TargetElementUtil INSTANCE = new TargetElementUtil();

  public static TargetElementUtil getInstance() {
    return INSTANCE;
  }

  private static PsiFile fileOf(Editor editor) {
    return editor.getProject() == null ? null : PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
  }

  public static PsiReference findReference(Editor editor) {
    return findReference(editor, editor.getCaretModel().getOffset());
  }

  public static PsiReference findReference(Editor editor, int offset) {
    PsiFile file = fileOf(editor);
    if (file == null) return null;
    PsiReference ref = file.findReferenceAt(offset);
    if (ref == null && offset > 0) ref = file.findReferenceAt(offset - 1);
    return ref;
  }

  public static PsiElement findTargetElement(Editor editor, int flags) {
    return INSTANCE.findTargetElement(editor, flags, editor.getCaretModel().getOffset());
  }

  /**
   * Only REFERENCED_ELEMENT_ACCEPTED is honoured: without a reference this stub returns the parent
   * of the leaf at the offset whatever the flags, while the platform consults language evaluators.
   */
  public PsiElement findTargetElement(Editor editor, int flags, int offset) {
    PsiReference ref = findReference(editor, offset);
    if (ref != null && (flags & REFERENCED_ELEMENT_ACCEPTED) != 0) return ref.resolve();
    PsiFile file = fileOf(editor);
    PsiElement e = file == null ? null : file.findElementAt(offset);
    return e == null ? null : e.getParent();
  }

}
