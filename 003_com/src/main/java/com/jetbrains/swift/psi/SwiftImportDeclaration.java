/*
 * An import statement that declares an import symbol and holds attributes. The attributes are
 * always present, while the import kind and path may be null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftImportSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftImportDeclaration extends SwiftStatement, SwiftSymbolDeclarator<SwiftImportSymbol>, SwiftAttributesHolder {

  @NotNull
  @Override
  SwiftAttributes getAttributes();

  @Nullable
  SwiftImportKind getImportKind();

  @Nullable
  SwiftImportPath getImportPath();
}
