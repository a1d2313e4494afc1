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

  /** Whether the two elements are the same code: equal text, white space aside (comments too when ignoreComments). */
  public static boolean areElementsEquivalent(com.intellij.psi.PsiElement a, com.intellij.psi.PsiElement b, boolean ignoreComments) {
    return a != null && b != null && a.getText().replaceAll("\\s+", "").equals(b.getText().replaceAll("\\s+", ""));
  }

  /** Whether the element comes from a macro's expansion (no macros are expanded here: never). */
  public static boolean isPartOfMacroSubstitution(com.intellij.psi.PsiElement element) {
    return false;
  }

  /** The macro call whose expansion holds the element (no macros are expanded here: none). */
  public static com.jetbrains.cidr.lang.parser.OCMacroRange getRangeInMacroCall(com.intellij.psi.PsiElement element) {
    return null;
  }

  /** The element's source text with its macro calls as written. */
  public static String getTextWithMacros(com.intellij.psi.PsiElement element) {
    return element.getText();
  }

  /** Whether the node is a C++ access label keyword (`public`, `protected`, `private`). */
  public static boolean isCPPVisibilityKeyword(ASTNode node) {
    return node != null && node.getFirstChildNode() == null && com.jetbrains.cidr.lang.symbols.OCVisibility.getVisibilityFromElement(node.getPsi()) != null;
  }

  /** The element's previous sibling, else its parent's (and so on up), or null at the file's start. */
  public static com.intellij.psi.PsiElement getPrevSiblingOrParentSibling(com.intellij.psi.PsiElement element) {
    for (com.intellij.psi.PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      if (e.getPrevSibling() != null) return e.getPrevSibling();
    }
    return null;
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
