package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The value of an attribute argument (`@objc(name)`, `@available(iOS, introduced: 13)`); its
 * text is read through its children. The list is non-null and empty when there is no operator.
 */
public interface SwiftAttributeArgumentValue extends SwiftPsiElement {
  @NotNull List<SwiftOperatorSign> getOperatorSignList();
}
