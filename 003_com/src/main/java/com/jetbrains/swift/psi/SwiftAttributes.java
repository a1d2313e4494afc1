/*
 * Groups the attributes and declaration specifiers attached to an element and answers queries on
 * them, such as isStatic, isOptional, or whether a given attribute text or specifier is present.
 * The specifiers can be read as an EnumSet and edited by adding one, removing one, or replacing
 * the whole collection at once.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftAttributes extends SwiftPsiElement
{

  @NotNull
  List<SwiftAttribute> getAttributeList();

  @NotNull
  List<SwiftDeclarationSpecifier> getDeclarationSpecifierList();

  boolean isStatic();

  boolean isOptional();

  boolean hasAttribute(@NotNull String shortAttributeText);

  boolean hasDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier);

  EnumSet<SwiftDeclarationSpecifiers> getDeclarationSpecifiers();

  void addDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier);

  void removeDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier);

  void setDeclarationSpecifiers(@NotNull Collection<SwiftDeclarationSpecifiers> specifiers);
}
