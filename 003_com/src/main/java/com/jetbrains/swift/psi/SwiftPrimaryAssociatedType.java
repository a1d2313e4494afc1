/*
 * A primary associated type that acts as a type reference holder parameterized by its own type.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrimaryAssociatedType extends SwiftTypeReferenceHolder<SwiftPrimaryAssociatedType> {
}
