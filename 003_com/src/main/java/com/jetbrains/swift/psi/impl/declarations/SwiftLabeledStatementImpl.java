/*
 * Treats a labeled Swift statement as a declaration whose kind is always label, so its label can
 * be handled through the same declaration interfaces.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftLabeledStatement;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftLabeledStatementImpl extends SwiftDeclarationImpl implements SwiftLabeledStatement {
  public SwiftLabeledStatementImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.label;
  }
}
