// Stand-in for the C-family engine: helpers of code changes.
package com.jetbrains.cidr.lang.refactoring.util;

import com.intellij.psi.PsiFile;

public final class OCChangeUtil {
  private OCChangeUtil() {
  }

  /** Replaces length characters at offset of the file's document by the text, then commits it (reformat: not done here). */
  public static void changeText(com.intellij.openapi.project.Project project, PsiFile file, int offset, int length, String text, boolean reformat) {
    com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(project);
    com.intellij.openapi.editor.Document document = documents.getDocument(file);
    if (document == null) return;
    document.replaceString(offset, offset + length, text);
    documents.commitDocument(document);
  }

  /** Where a definition of the symbol's member goes in the file: the file itself (no namespace blocks are parsed here). */
  public static com.intellij.psi.PsiElement findInsertionParentInFile(com.jetbrains.cidr.lang.psi.OCFile file, com.jetbrains.cidr.lang.symbols.OCSymbol parent) {
    return file;
  }

  /** The element a new child of the parent goes after: the anchor, else the parent's last child. */
  public static com.intellij.psi.PsiElement getRealAnchorForInsertion(com.intellij.psi.PsiElement parent, com.intellij.psi.PsiElement anchor) {
    return anchor != null ? anchor : parent.getLastChild();
  }

  /** Deletes the element from its tree. */
  public static void delete(com.intellij.psi.PsiElement element) {
    element.delete();
  }

  /** Formatting is not postponed here (edits are formatted as they are made), so nothing waits. */
  public static void processPostponedFormatIfNeed(PsiFile file) {
  }

  /** Replaces the element by the new one (the macro calls in the new one's text stay as written); the element put in. */
  @SuppressWarnings("unchecked")
  public static <T extends com.intellij.psi.PsiElement> T replaceHandlingMacros(com.intellij.psi.PsiElement element, T newElement) {
    return (T)element.replace(newElement);
  }

  /** Reformats the range of the file (not inside an injected fragment: none are here). */
  public static void reformatTextIfNotInjected(PsiFile file, int startOffset, int endOffset) {
    com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(file.getProject());
    com.intellij.openapi.editor.Document document = documents.getDocument(file);
    if (document != null) documents.commitDocument(document);
    com.intellij.psi.codeStyle.CodeStyleManager.getInstance(file.getProject()).reformatText(file, startOffset, endOffset);
  }

  /** Adds the element to the parent after the anchor (first when the anchor is null). */
  public static com.intellij.psi.PsiElement addHandlingMacros(com.intellij.psi.PsiElement parent, com.intellij.psi.PsiElement element,
                                                              com.intellij.psi.PsiElement anchor) {
    return anchor == null ? parent.addBefore(element, parent.getFirstChild()) : parent.addAfter(element, anchor);
  }

  /** Removes the element's children. */
  public static void clear(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiElement first = element.getFirstChild();
    if (first != null) element.deleteChildRange(first, element.getLastChild());
  }
}
