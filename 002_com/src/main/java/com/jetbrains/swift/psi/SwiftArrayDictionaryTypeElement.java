/*
 * Type element for array or dictionary type syntax; the key element is non-null, the value element
 * nullable, and isDictionary tells them apart.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftArrayDictionaryTypeElement extends SwiftTypeElement {
  @NotNull List<SwiftTypeElement> getTypeElementList();
  @NotNull SwiftTypeElement getKeyTypeElement();
  @Nullable SwiftTypeElement getValueTypeElement();
  boolean isDictionary();
}
