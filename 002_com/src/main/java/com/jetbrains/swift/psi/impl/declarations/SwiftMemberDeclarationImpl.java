/*
 * Supplies the enclosing type of a Swift member declaration, found only when the member's direct
 * parent is a type declaration; a member nested any deeper, or at top level, reports none.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl;

import org.jetbrains.annotations.Nullable;

public abstract class SwiftMemberDeclarationImpl extends SwiftStatementGenImpl implements SwiftMemberDeclaration {

  public SwiftMemberDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    if (getParent() instanceof SwiftTypeDeclaration) return (SwiftTypeDeclaration)getParent();
    return null;
  }
}
