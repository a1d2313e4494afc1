/*
 * Holds an element's attribute list and declaration specifiers, with queries such as isStatic and
 * hasAttribute, and setters that switch one or several specifiers on or off according to the
 * boolean value.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftAttributes extends SwiftPsiElement {
  @NotNull List<SwiftAttribute> getAttributeList();
  @NotNull List<SwiftDeclarationSpecifier> getDeclarationSpecifierList();
  boolean isStatic();
  boolean isOptional();
  boolean isObjc();
  boolean hasAttribute(String attribute);
  boolean hasDeclarationSpecifier(SwiftDeclarationSpecifiers declarationSpecifier);
  /**
   * Returns the specifiers as an EnumSet of SwiftDeclarationSpecifiers values rather than as PSI
   * elements.
   */
  EnumSet<SwiftDeclarationSpecifiers> getDeclarationSpecifiers();
  void setDeclarationSpecifier(SwiftDeclarationSpecifiers declarationSpecifier, boolean value);
  void setDeclarationSpecifiers(List<SwiftDeclarationSpecifiers> declarationSpecifiers, boolean value);
}
