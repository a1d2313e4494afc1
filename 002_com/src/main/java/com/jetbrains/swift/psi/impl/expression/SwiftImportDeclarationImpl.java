/*
 * Import declaration node whose text offset points at its import path, and whose symbol comes from
 * the resolve service's global symbol lookup.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl;
import com.jetbrains.swift.symbols.SwiftImportSymbol;

import org.jetbrains.annotations.Nullable;

public abstract class SwiftImportDeclarationImpl extends SwiftStatementGenImpl implements SwiftImportDeclaration {
  public SwiftImportDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  public int getTextOffset() {
    SwiftImportPath path = getImportPath();
    // With no import path, as in incomplete code, the declaration's own start offset is used
    // instead.
    return path != null ? path.getTextOffset() : super.getTextOffset();
  }

  @Nullable
  @Override
  public SwiftImportSymbol getSwiftSymbol() {
    // The cast assumes any global symbol found for an import is an import symbol; a null result
    // passes through as null.
    return (SwiftImportSymbol)getResolveService().findGlobalSymbol(this);
  }
}
