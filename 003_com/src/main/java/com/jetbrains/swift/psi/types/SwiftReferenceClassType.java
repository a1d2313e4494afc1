package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;

import org.jetbrains.annotations.NotNull;

/**
 * A class type named by a reference ({@code Foo}, {@code Outer.Inner<T>}), resolved through that reference.
 */
public interface SwiftReferenceClassType extends SwiftClassType {
  @NotNull
  SwiftTypeReference getReference();
}
