// Stand-in for the C-family engine: a function declaration without a body (PSI; only its symbol and file are asked).
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

/**
 * Derives the function's name, identifier, qualifier, parameter list and parameters from its first
 * declarator child, and its body and return type element from its own children; the return type,
 * trailing return type, override keyword, noexcept specifier and the static, const and
 * struct-member flags are fixed values.
 */
public interface OCFunctionPredefinition extends OCDeclaration {
  OCSymbol getSymbol();

  OCFile getContainingOCFile();

  default com.jetbrains.cidr.lang.refactoring.changeSignature.OCCallableKind getKind() {
    return com.jetbrains.cidr.lang.refactoring.changeSignature.OCCallableKind.FUNCTION;
  }

  /** The declarator of the function's name. */
  default OCDeclarator getDeclarator() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCDeclarator.class);
  }

  default com.jetbrains.cidr.lang.types.OCType getReturnType() {
    return com.jetbrains.cidr.lang.types.OCUnknownType.INSTANCE;
  }

  /** The return type written after `->`, or null. */
  default OCTypeElement getTrailingReturnTypeElement() {
    return null;
  }

  default OCTypeElement getReturnTypeElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCTypeElement.class);
  }

  default OCParameterList getParameterList() {
    OCDeclarator declarator = getDeclarator();
    return declarator == null ? null : com.intellij.psi.util.PsiTreeUtil.getChildOfType(declarator, OCParameterList.class);
  }

  default java.util.List<OCDeclarator> getParameters() {
    OCParameterList list = getParameterList();
    return list == null ? null : list.getParameters();
  }

  default OCBlockStatement getBody() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCBlockStatement.class);
  }

  default boolean isPossibleStructMember() {
    return false;
  }

  default boolean isStatic() {
    return false;
  }

  default boolean isConst() {
    return false;
  }

  default String getName() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.getName() : "";
  }

  default com.intellij.psi.PsiElement getNameIdentifier() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.getNameIdentifier() : null;
  }

  default OCCppNamespaceQualifier getNamespaceQualifier() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.getNamespaceQualifier() : null;
  }

  default com.intellij.psi.PsiElement setName(String name) {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.setName(name) : this;
  }

  default int getComplexOffset() {
    return getTextOffset();
  }

  /** The declaration's text before its body, or null. */
  default com.jetbrains.cidr.lang.util.OCElementsRange getHeaderRange() {
    return new com.jetbrains.cidr.lang.util.OCElementsRange(getFirstChild(), getLastChild());
  }

  default void accept(com.jetbrains.cidr.lang.psi.visitors.OCVisitor visitor) {
    visitor.visitFunctionPredefinition(this);
  }

  /** The C++ `override` or `final` after the parameters, or null. */
  default com.intellij.psi.PsiElement getOverrideControlKeyword() {
    return null;
  }

  default OCNoexceptSpecifier getNoexceptSpecifier() {
    return null;
  }
}
