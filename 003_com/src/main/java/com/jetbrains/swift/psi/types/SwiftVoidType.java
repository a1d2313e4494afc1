package com.jetbrains.swift.psi.types;

/**
 * {@code Void}, the empty tuple {@code ()}.
 */
public interface SwiftVoidType extends SwiftTupleType {
}
