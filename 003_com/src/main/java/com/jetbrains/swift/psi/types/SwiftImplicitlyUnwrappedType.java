package com.jetbrains.swift.psi.types;

/**
 * {@code T!}: an Optional that is unwrapped implicitly where a T is needed.
 */
public interface SwiftImplicitlyUnwrappedType extends SwiftOptionalType {
}
