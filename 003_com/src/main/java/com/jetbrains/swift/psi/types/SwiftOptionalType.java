/*
 * Optional type: a reference class type that also exposes its wrapped component.
 */
package com.jetbrains.swift.psi.types;

public interface SwiftOptionalType extends SwiftReferenceClassType, SwiftComponentHolderType {
}
