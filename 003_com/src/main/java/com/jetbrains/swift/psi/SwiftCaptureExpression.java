/*
 * A capture whose content is a reference expression that is always present.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftCaptureExpression extends SwiftCapture
{

  @NotNull
  SwiftReferenceExpression getReferenceExpression();
}
