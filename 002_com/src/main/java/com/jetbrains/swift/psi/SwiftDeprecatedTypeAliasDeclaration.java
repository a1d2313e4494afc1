/*
 * Subtype of SwiftAssociatedTypeDeclaration with no new accessors; it restates the inherited
 * super-interfaces and re-declares the attribute, type assignment, inheritance clause and
 * containing class getters with the same types and nullability.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Because it extends SwiftAssociatedTypeDeclaration, an instanceof check for that type also
 * matches this one.
 */
public interface SwiftDeprecatedTypeAliasDeclaration extends SwiftStatement,
                                                             SwiftAssociatedTypeDeclaration,
                                                             SwiftNamedElement,
                                                             SwiftDeclarationOwner,
                                                             SwiftMemberDeclaration,
                                                             SwiftSymbolDeclarator<SwiftAssociatedTypeSymbol> {
  @NotNull @Override SwiftAttributes getAttributes();
  @Nullable @Override SwiftTypeAssignment getTypeAssignment();
  @Nullable @Override SwiftTypeInheritanceClause getTypeInheritanceClause();
  @Nullable @Override SwiftTypeDeclaration getContainingClass();
}
