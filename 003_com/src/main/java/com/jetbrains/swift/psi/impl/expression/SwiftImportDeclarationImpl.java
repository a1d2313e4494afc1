/*
 * Backs a Swift import declaration: the text offset points at the import path, the declaration
 * kind comes from the import kind, and the symbol is looked up as a global symbol.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftImportKind;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl;
import com.jetbrains.swift.symbols.SwiftImportSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftImportDeclarationImpl extends SwiftStatementGenImpl implements SwiftImportDeclaration {

  public SwiftImportDeclarationImpl(ASTNode node) {
    super(node);
  }

  public int getTextOffset() {
    final SwiftImportPath importPath = this.getImportPath();
    // Places navigation on the imported path, and falls back to the statement start when no path
    // was parsed.
    return (importPath != null) ? importPath.getTextOffset() : super.getTextOffset();
  }

  public @NotNull SwiftDeclarationKind getDeclarationKind() {
    final SwiftImportKind importKind = this.getImportKind();
    // When no kind is written, the import is taken to be a module import.
    return importKind != null ? importKind.getKind() : SwiftDeclarationKind.module;
  }

  public @Nullable SwiftImportSymbol getSwiftSymbol() {
    // The found global symbol is cast to an import symbol, and null passes through the cast.
    return (SwiftImportSymbol)getResolveService().findGlobalSymbol(this);
  }
}
