/*
 * Attribute qualifier node that is a type-reference holder parameterized by its own type.
 */
package com.jetbrains.swift.psi;

public interface SwiftAttributeQualifier extends SwiftTypeReferenceHolder<SwiftAttributeQualifier> {
}
