// Stand-in for the C-family language engine: PSI helpers; here the element type of a node (null for none).
package com.jetbrains.cidr.lang.util;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public final class OCElementUtil {
  private OCElementUtil() {
  }

  /**
   * Replaces the element's text by the identifier name (in its file's document, then committed, so the file's tree is
   * parsed again); context is the element the identifier belongs to.
   */
  public static void replaceWithIdentifier(com.intellij.psi.PsiElement element, String name, com.intellij.psi.PsiElement context) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(file.getProject());
    com.intellij.openapi.editor.Document document = documents.getDocument(file);
    com.intellij.openapi.util.TextRange range = element.getTextRange();
    document.replaceString(range.getStartOffset(), range.getEndOffset(), name);
    documents.commitDocument(document);
  }

  public static IElementType getElementType(com.intellij.psi.PsiElement element) {
    return element == null ? null : getElementType(element.getNode());
  }

  public static IElementType getElementType(ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  /** The declarator's type as written, with its modifiers (its type's name here). */
  public static String getTypeTextWithModifiers(com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol symbol) {
    return symbol.getType() != null ? symbol.getType().getName() : "";
  }

  /** The function's return type as written (its return type's name here). */
  public static String getReturnTypeTextWithModifiers(com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol symbol) {
    return symbol.getEffectiveType().getName();
  }

  /** An element with no text but white space. */
  public static boolean isElementEmpty(com.intellij.psi.PsiElement element) {
    return element == null || element.getText().trim().isEmpty();
  }
}
