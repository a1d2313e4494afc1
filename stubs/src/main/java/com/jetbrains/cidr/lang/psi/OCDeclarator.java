// Stand-in for the C-family engine: one declared name of a C-family declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCDeclarator extends OCSymbolDeclarator<com.jetbrains.cidr.lang.symbols.OCSymbol> {

  /** The initializer expressions (after `=` or in braces). */
  default java.util.List<OCExpression> getInitializers() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
  }

  /** The declared name: the symbol's, else the text. */
  default String getName() {
    com.jetbrains.cidr.lang.symbols.OCSymbol symbol = getSymbol();
    return symbol != null ? symbol.getName() : getText().trim();
  }

  /** The declared type; unknown here (no C-family resolve). */
  default com.jetbrains.cidr.lang.types.OCType getType() {
    com.jetbrains.cidr.lang.symbols.OCSymbol symbol = getSymbol();
    return symbol != null && symbol.getType() != null ? symbol.getType() : com.jetbrains.cidr.lang.types.OCUnknownType.INSTANCE;
  }

  /** Could declare a member of a struct (not told here). */
  default boolean isPossibleStructMember() {
    return false;
  }

  /** The name's identifier: the declarator's first leaf. */
  default com.intellij.psi.PsiElement getNameIdentifier() {
    com.intellij.psi.PsiElement leaf = this;
    while (leaf.getFirstChild() != null) leaf = leaf.getFirstChild();
    return leaf == this ? null : leaf;
  }

  default OCCppNamespaceQualifier getNamespaceQualifier() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCCppNamespaceQualifier.class);
  }

  /** Renames the declared name (its identifier's text). */
  default com.intellij.psi.PsiElement setName(String name) {
    com.intellij.psi.PsiElement identifier = getNameIdentifier();
    if (identifier != null) com.jetbrains.cidr.lang.util.OCElementUtil.replaceWithIdentifier(identifier, name, this);
    return this;
  }

  /** The offset of the declaration in its file's symbol tables: its text offset (no macro expansions here). */
  default int getComplexOffset() {
    return getTextOffset();
  }

  /** The declarator's text around its name that belongs to the type (`*`, `[]`): the text before the name. */
  default String getModifiersText() {
    com.intellij.psi.PsiElement identifier = getNameIdentifier();
    if (identifier == null) return "";
    return getText().substring(0, identifier.getTextRange().getStartOffset() - getTextRange().getStartOffset());
  }
}
