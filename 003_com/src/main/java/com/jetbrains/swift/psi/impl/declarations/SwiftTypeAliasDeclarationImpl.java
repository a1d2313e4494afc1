/*
 * PSI node for a Swift typealias declaration. It reports its kind as a type alias, resolves its
 * symbol through the inherited resolve service, and finds its enclosing type declaration through
 * the shared PSI helper.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypeAliasDeclarationImpl extends SwiftDeclarationImpl implements SwiftTypeAliasDeclaration {
  public SwiftTypeAliasDeclarationImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.typeAlias;
  }

  @Nullable
  @Override
  public SwiftTypeAliasSymbol getSwiftSymbol() {
    // The cast assumes the resolve service yields a type alias symbol for this element; a null
    // result is passed through.
    return (SwiftTypeAliasSymbol)getResolveService().findSymbol(this);
  }

  @Nullable
  @Override
  public SwiftTypeDeclaration getContainingClass() {
    return SwiftPsiImplUtil.getContainingClass(this);
  }
}
