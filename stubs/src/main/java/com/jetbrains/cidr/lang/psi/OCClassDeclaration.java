// Stand-in for the C-family engine: an Objective-C class declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCClassDeclaration extends OCClassDeclarationBase {
  /** The class's name. */
  String getName();

  /** The class's type (the class with its interface). */
  default com.jetbrains.cidr.lang.types.OCObjectType getType() {
    com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol symbol = getSymbol();
    return new com.jetbrains.cidr.lang.types.OCObjectType(getName(), symbol instanceof com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
                                                                      ? (com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol)symbol : null);
  }

  /** Where the class's methods start: the first method, else the class's closing `@end`. */
  default int getMethodsStartOffset(boolean instanceMethods) {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCMethod) return child.getTextRange().getStartOffset();
    }
    com.intellij.psi.PsiElement last = getLastChild();
    return last != null ? last.getTextRange().getStartOffset() : getTextRange().getEndOffset();
  }

  /** Where a method goes for a caret at the element: after the method the element is in, else at the caret. */
  default int getMethodsInsertPosition(boolean instanceMethods, com.intellij.psi.PsiElement at, int cursorOffset) {
    OCMethod method = com.intellij.psi.util.PsiTreeUtil.getParentOfType(at, OCMethod.class, false);
    return method != null && method.getParent() == this ? method.getTextRange().getEndOffset() : cursorOffset;
  }
}
