package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type assignment and inheritance clause may be null, attributes never; getContainingClass returns
 * a SwiftTypeDeclaration that may be null.
 */
public interface SwiftAssociatedTypeDeclaration extends SwiftStatement, SwiftNamedElement, SwiftDeclarationOwner, SwiftMemberDeclaration, SwiftSymbolDeclarator<SwiftAssociatedTypeSymbol> {
  @NotNull SwiftAttributes getAttributes();
  @Nullable SwiftTypeAssignment getTypeAssignment();
  @Nullable SwiftTypeInheritanceClause getTypeInheritanceClause();
  @Nullable @Override SwiftTypeDeclaration getContainingClass();
}
