/*
 * A multiline doc parameter entry whose getReferenceExpression is declared never to return null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftMultilineParameterItem extends SwiftDocCommentParameterItem {
  @Override
  @NotNull SwiftReferenceExpression getReferenceExpression();
}
