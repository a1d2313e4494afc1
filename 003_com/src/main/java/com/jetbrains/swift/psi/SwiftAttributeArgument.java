/*
 * Attribute argument node whose label and value parts are each optional, so either getter may
 * return null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftAttributeArgument extends SwiftPsiElement {

  @Nullable
  SwiftAttributeArgumentLabel getAttributeArgumentLabel();

  @Nullable
  SwiftAttributeArgumentValue getAttributeArgumentValue();
}
