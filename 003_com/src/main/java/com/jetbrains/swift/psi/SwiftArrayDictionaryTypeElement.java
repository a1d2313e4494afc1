/*
 * A type element with optional key and value type elements, where isDictionary marks the
 * dictionary form and attributes may be absent.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftArrayDictionaryTypeElement extends SwiftReferenceTypeElement
{

  @Nullable
  SwiftTypeElement getKeyTypeElement();

  @Nullable
  SwiftTypeElement getValueTypeElement();

  boolean isDictionary();

  @Nullable
  @Override
  SwiftAttributes getAttributes();

}
