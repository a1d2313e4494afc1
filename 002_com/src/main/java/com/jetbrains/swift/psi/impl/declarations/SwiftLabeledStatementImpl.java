/*
 * Marks a labeled Swift statement as a declaration whose kind is always label, so the label name
 * can be handled like other declarations.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftLabeledStatement;

import org.jetbrains.annotations.Nullable;

public abstract class SwiftLabeledStatementImpl extends SwiftDeclarationImpl implements SwiftLabeledStatement {

  public SwiftLabeledStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.label;
  }
}
