/*
 * PSI implementation of a Swift typealias declaration. It reports the type alias kind, gets a type
 * alias symbol from the resolve service, and finds its enclosing type declaration through the
 * shared PSI utility.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;

import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypeAliasDeclarationImpl extends SwiftDeclarationImpl implements SwiftTypeAliasDeclaration {

  public SwiftTypeAliasDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.typeAlias;
  }

  @Override
  public @Nullable
  SwiftTypeAliasSymbol getSwiftSymbol() {
    // The cast requires the resolve service to return either null or a type alias symbol for this
    // element.
    return (SwiftTypeAliasSymbol)getResolveService().findSymbol(this);
  }

  @Override
  public @Nullable SwiftTypeDeclaration getContainingClass() {
    return SwiftPsiImplUtil.getContainingClass(this);
  }
}
