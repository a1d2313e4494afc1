package com.jetbrains.swift.psi.types;

/**
 * A type not known yet that accepts any known type (used while a type is being inferred).
 */
public interface SwiftSoftType extends SwiftType {
}
