/*
 * Doc-comment parameter item whose reference expression is narrowed so that it is never null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftSingleLineParameter extends SwiftDocCommentParameterItem {
  @Override
  @NotNull
  SwiftReferenceExpression getReferenceExpression();
}
