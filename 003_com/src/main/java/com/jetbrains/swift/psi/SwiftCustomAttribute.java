/*
 * Custom attribute that is both an attribute and a type-reference holder qualified by
 * SwiftAttributeQualifier.
 */
package com.jetbrains.swift.psi;

public interface SwiftCustomAttribute extends SwiftAttribute, SwiftTypeReferenceHolder<SwiftAttributeQualifier> {
}
