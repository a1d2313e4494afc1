/*
 * Common contract for named type declarations, linking Swift symbols to the Objective-C side
 * through OCSwiftPsiElement. Its inheritance clause, enclosing type and both Objective-C names may
 * be null, so callers check each.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTypeDeclaration extends SwiftStatement, SwiftDeclarationOwner, SwiftNamedMemberDeclaration<SwiftTypeSymbol>, SwiftAttributesHolder, OCSwiftPsiElement {

  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @Nullable
  SwiftTypeInheritanceClause getTypeInheritanceClause();

  @Override
  @Nullable
  SwiftTypeDeclaration getContainingClass();

  @Override
  @Nullable
  String getObjcName();

  @Override
  @Nullable
  String getShortObjcName();
}
