// Stand-in for the C-family engine: an Objective-C method declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCMethod extends OCSymbolDeclarator<com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol> {
  /** The class declaration the method is in, or null. */
  default OCClassDeclaration getContainingClass() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, OCClassDeclaration.class);
  }

  /** The method's name (its selector). */
  String getName();

  /** Whether it is an instance method (`-`), not a class method (`+`). */
  default boolean isInstanceMethod() {
    return getText().trim().startsWith("-");
  }

  /** The parts of the method's selector with their parameters, in order. */
  default java.util.List<OCMethodSelectorPart> getParameters() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCMethodSelectorPart.class);
  }

  /** The method's selector, e.g. "setValue:forKey:". */
  String getSelector();

  /** The parts of the method's selector, in order. */
  default java.util.List<OCMethodSelectorPart> getSelectors() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCMethodSelectorPart.class);
  }

  /** The method's body, or null for a declaration. */
  default OCBlockStatement getBody() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCBlockStatement.class);
  }

  /** The written return type `(Type)`, or null. */
  default OCTypeElement getReturnTypeElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCTypeElement.class);
  }

  default OCFile getContainingOCFile() {
    com.intellij.psi.PsiFile file = getContainingFile();
    return file instanceof OCFile ? (OCFile)file : null;
  }
}
